/*
 * Tests the message centre's four tabs, its pull-down refresh, its detail screen and its login
 * prompt, plus the announcement list and detail, all against UMOTestServer. A tab's rows are
 * recognised by their numeric type-code range and must be in newest-first order. Each tab's unread
 * count sits in "umo_preferences" and drives that tab's badge. The helpers unwrap the list
 * adapter, copy out the rows shown, and wait until a tab's rows fully replace the previous ones.
 */
package cn.com.dorrario.UMOHN.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.announcement.AnnounceAdapter;
import cn.com.dorrario.UMOHN.announcement.AnnouncementActivity;
import cn.com.dorrario.UMOHN.announcement.AnnouncementDetail;
import cn.com.dorrario.UMOHN.announcement.AnnouncementItem;
import cn.com.dorrario.UMOHN.common.LoginInformation;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
		UMOUtil.clearLoginInformation(RuntimeEnvironment.getApplication());
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("umo_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * The ListView wraps its adapter in a HeaderViewListAdapter, so the real AnnounceAdapter is
	 * unwrapped here; null means no adapter has been set yet.
	 */
	private static AnnounceAdapter adapter(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		return list.getAdapter() == null ? null
				: (AnnounceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<AnnouncementItem> shown(Activity activity, int listId) {
		List<AnnouncementItem> items = new ArrayList<AnnouncementItem>();
		AnnounceAdapter adapter = adapter(activity, listId);
		// When there is no adapter the loop does not run and the result is an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add((AnnouncementItem) adapter.getItem(i));
		}
		return items;
	}

	/** Waits until the list is filled with rows of type codes from..to only, newest first. */
	private static void waitForRows(final Activity activity, final int listId, final int from, final int to)
			throws Exception {
		// A row fails the check if its type code is outside [from, to] or if it is newer than the
		// row above it. For example, codes 1001 then 1003 with times 10:00 then 09:00 pass, while
		// any row with code 2000 fails for the range 1001–1005.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<AnnouncementItem> items = shown(activity, listId);
				for (int i = 0; i < items.size(); i++) {
					int type = Integer.parseInt(items.get(i).getType());
					if (type < from || type > to
							|| i > 0 && items.get(i - 1).getCreateTime().compareTo(items.get(i).getCreateTime()) < 0) {
						return false;
					}
				}
				// An empty list counts as not ready, so the wait goes on until the rows arrive.
				return items.size() > 0;
			}
		}));
	}

	private static TextView badge(Activity activity, int buttonId) {
		// The badge is taken to be the second child of the tab button's parent.
		return (TextView) ((ViewGroup) activity.findViewById(buttonId).getParent()).getChildAt(1);
	}

	@Test
	public void tabsShowTheirMessagesAndClearTheirBadges() throws Exception {
		// Seeds the unread counts for the amenity, urgency, bonus and my tabs.
		mPrefs.edit().putInt("amenityCount", 2).putInt("urgencyCount", 1).putInt("bonusCount", 3).putInt("myCount", 1)
				.commit();
		MessageActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_message, MessageActivity.class);
		assertEquals("2", badge(activity, R.id.query_button_amenity).getText().toString());
		assertEquals(View.VISIBLE, badge(activity, R.id.query_button_bonus).getVisibility());
		// The amenity tab is selected when the screen opens, with codes 1001 to 1005.
		waitForRows(activity, R.id.recommend_listView, 1001, 1005);

		activity.findViewById(R.id.query_button_urgency).performClick();
		waitForRows(activity, R.id.recommend_listView, 2000, 2000);
		// Opening a tab sets its stored count to 0 and hides its badge.
		assertEquals(0, mPrefs.getInt("urgencyCount", -1));
		assertEquals(View.GONE, badge(activity, R.id.query_button_urgency).getVisibility());
		activity.findViewById(R.id.query_button_bonus).performClick();
		waitForRows(activity, R.id.recommend_listView, 3000, 3000);
		activity.findViewById(R.id.query_button_amenity).performClick();
		waitForRows(activity, R.id.recommend_listView, 1001, 1005);
		assertTrue(activity.findViewById(R.id.query_button_amenity).isSelected());

		activity.findViewById(R.id.menu).performClick();
		// The test expects a messageCount of 1. That matches the my tab's count, the only tab not
		// visited here.
		assertEquals(1, mPrefs.getInt("messageCount", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void replyForATabLeftStaysOutOfTheShownTab() throws Exception {
		MessageActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_message, MessageActivity.class);
		waitForRows(activity, R.id.recommend_listView, 1001, 1005);
		// Urgency is chosen and then replaced by bonus at once, so the urgency reply can arrive
		// after bonus is already shown.
		activity.findViewById(R.id.query_button_urgency).performClick();
		activity.findViewById(R.id.query_button_bonus).performClick();
		waitForRows(activity, R.id.recommend_listView, 3000, 3000);
		// let the urgency reply arrive too
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// The list must still hold only bonus rows after that late reply has come in.
		waitForRows(activity, R.id.recommend_listView, 3000, 3000);
	}

	@Test
	public void pullDownLoadsNewAnnouncements() throws Exception {
		final MessageActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_message, MessageActivity.class);
		waitForRows(activity, R.id.recommend_listView, 1001, 1005);
		// Adds an amenity-type record (code 1001) to the server after the first load, so it can
		// only appear through a refresh.
		UMOServer.records("announcements").put(new JSONObject().put("id", 901).put("title", "新发布的停水通知")
				.put("author", "供水公司").put("detail", "明日停水").put("create_time", "2025-07-18 08:00:00")
				.put("type", "bianminxiaoxi").put("typeCode", 1001));
		// Calls the refresh handler directly instead of simulating a pull.
		activity.onRefresh();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Newest-first order puts the new record in row 0 once the refresh lands.
				return "新发布的停水通知".equals(shown(activity, R.id.recommend_listView).get(0).getTitle());
			}
		}));
	}

	@Test
	public void rowOpensDetailWithTextAndImage() throws Exception {
		MessageActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_message, MessageActivity.class);
		waitForRows(activity, R.id.recommend_listView, 1001, 1005);
		List<AnnouncementItem> items = shown(activity, R.id.recommend_listView);
		int row = 0;
		// Skips rows marked "noImage" so the detail screen has an image to show.
		while (items.get(row).getNewsImage().equals("noImage")) {
			row++;
		}
		ListView list = (ListView) activity.findViewById(R.id.recommend_listView);
		// Builds the row view with getView and clicks it to start the detail screen.
		adapter(activity, R.id.recommend_listView).getView(row, null, list).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		MessageDetail detail = Robolectric.buildActivity(MessageDetail.class, intent).setup().get();
		AnnouncementItem item = items.get(row);
		assertEquals(item.getTitle(), ((TextView) detail.findViewById(R.id.ann_detail_title)).getText().toString());
		assertEquals(item.getCreateTime(), ((TextView) detail.findViewById(R.id.ann_detail_createtime)).getText()
				.toString());
		assertEquals(item.getDetail(), ((TextView) detail.findViewById(R.id.ann_details_txt)).getText().toString());
		// With an image, the image view is visible and the no-image view is hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ann_detail_image).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ann_detail_no_image).getVisibility());
	}

	@Test
	public void myTabAsksForLoginThenShowsOwnMessages() throws Exception {
		mPrefs.edit().putInt("myCount", 2).commit();
		// Kept as a controller so the screen can be paused and resumed later.
		ActivityController<MessageActivity> controller = UMOTestServer.menuScreen(R.id.newmenu_message,
				MessageActivity.class);
		MessageActivity activity = controller.get();
		waitForRows(activity, R.id.recommend_listView, 1001, 1005);
		activity.findViewById(R.id.query_button_my).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Without a token, the login screen is started without the "isLogin" extra.
		assertFalse(login.hasExtra("isLogin"));
		// The my tab's count is set to 0 even though the user is not logged in.
		assertEquals(0, mPrefs.getInt("myCount", -1));

		UMOTestServer.logIn("test", "123456");
		// Resuming after the login makes the screen load the my tab, with code 4000.
		controller.pause().resume();
		waitForRows(activity, R.id.recommend_listView, 4000, 4000);
		for (AnnouncementItem item : shown(activity, R.id.recommend_listView)) {
			// A message that belongs to another user must not appear in this user's list.
			assertFalse(item.getTitle().equals("您的举报已受理"));// another user's message
		}
	}

	@Test
	public void rejectedTokenOnMyTabSendsToLogin() throws Exception {
		// Saves a token the server will reject.
		UMOUtil.saveLoginInformation(RuntimeEnvironment.getApplication(), "stale", "test", "x");
		final MessageActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_message, MessageActivity.class);
		activity.findViewById(R.id.query_button_my).performClick();
		// When the server rejects the token, the message screen finishes.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		}));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// In this case the login screen is started with "isLogin" set to true, and the stored
		// token is cleared.
		assertTrue(login.getBooleanExtra("isLogin", false));
		assertNull(LoginInformation.getInstance().getmToken());
	}

	@Test
	public void announcementRowOpensDetailById() throws Exception {
		final AnnouncementActivity activity = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
		// The announcement list is checked with codes 1001 to 1004.
		waitForRows(activity, R.id.announce_listView, 1001, 1004);
		AnnouncementItem item = shown(activity, R.id.announce_listView).get(0);
		ListView list = (ListView) activity.findViewById(R.id.announce_listView);
		adapter(activity, R.id.announce_listView).getView(0, null, list).performClick();
		final AnnouncementDetail detail = Robolectric.buildActivity(AnnouncementDetail.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.ann_detail_title);
		// The detail screen fetches the announcement by id, so its title stays empty until the
		// reply arrives.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return title.getText().length() > 0;
			}
		}));
		assertEquals(item.getTitle(), title.getText().toString());
		// The detail text is read from the ann_detail_no_image view.
		assertEquals(item.getDetail(), ((TextView) detail.findViewById(R.id.ann_detail_no_image)).getText().toString());
	}

}
