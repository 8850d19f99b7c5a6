/*
 * Process-wide holder for the points each kind of action earns, reached through getInstance. Each
 * amount is 0 until it is set.
 */
package cn.com.dorrario.UMOHN.common;

/**
 * @ClassName: PointsInformation
 * @Description: 各类操作奖励的积分
 */
public class PointsInformation {

	/**
	 * Created when the class loads, so every caller of getInstance shares this one instance.
	 */
	private static PointsInformation mInstance = new PointsInformation();

	private int mCapturePoints;
	private int mRegistrerPoints;
	private int mFeedbackPoints;
	private int mQuizPoints;

	public static PointsInformation getInstance() {
		return mInstance;
	}

	public void setCapturePoints(int points) {
		mCapturePoints = points;
	}

	public void setRegistrerPoints(int points) {
		mRegistrerPoints = points;
	}

	public void setFeedbackPoints(int points) {
		mFeedbackPoints = points;
	}

	public int getQuizPoints() {
		return mQuizPoints;
	}

	public void setQuizPoints(int points) {
		mQuizPoints = points;
	}
}
