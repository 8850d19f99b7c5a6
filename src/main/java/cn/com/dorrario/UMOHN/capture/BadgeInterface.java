/*
 * Two callbacks for showing and clearing a tab badge, implemented by CaptureActivity.
 */
package cn.com.dorrario.UMOHN.capture;

interface BadgeInterface {
	public void showBadeView();
	
	public void dismissBadge();
}
