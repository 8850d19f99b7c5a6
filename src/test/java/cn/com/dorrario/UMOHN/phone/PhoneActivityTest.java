/*
 * Tests the phone directory opened from the menu tile. Rows come from the server and from the
 * local PhoneDAO database, in pages of 10 per tab. A pull up adds the next page and a pull down
 * refreshes the list. A tab title switches the type shown, and a row's dialog places a call.
 * waitForRows treats a list as ready only when it has the exact count and the loading dialog is
 * gone. The helpers fake a finger pull and idle the main looper until the pull's spinner closes.
 */
package cn.com.dorrario.UMOHN.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.phone.ui.PullToRefreshView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
	}

	private static ListAdapter adapter(PhoneActivity activity) {
		return ((ListView) activity.findViewById(R.id.phone_listView)).getAdapter();
	}

	private static Phone row(PhoneActivity activity, int position) {
		return (Phone) adapter(activity).getItem(position);
	}

	/**
	 * An exact count is needed, because partial loads would pass a weaker check.
	 */
	private static void waitForRows(final PhoneActivity activity, final int count) throws Exception {
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter(activity) != null && adapter(activity).getCount() == count
						&& !activity.getmLoadingDialog().isShowing();
			}
		}));
	}

	/** Drags the frame down by a finger's pull, with the list at its top. */
	private static void pullDown(PullToRefreshView pull) {
		// Drags with the points given to UMOTestServer.drag, while the list is still at its top.
		UMOTestServer.drag(pull, 100, 150, 200, 400, 600);
	}

	/** Waits, letting time pass, until the header's refresh spinner that a pull down started is gone. */
	private static void waitForHeaderClosed(PullToRefreshView pull) throws Exception {
		final View spinner = pull.findViewById(R.id.pull_to_refresh_progress);
		// The spinner must be showing right after the pull, which proves a refresh started.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll advances the main looper by one second, so delayed work that hides the
				// spinner can run.
				shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
				return spinner.getVisibility() != View.VISIBLE;
			}
		}));
	}

	@Test
	public void tileListsTabsPagesFromDbAndCalls() throws Exception {
		PhoneActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_phone, PhoneActivity.class);
		// The default tab holds 12 rows: the newest 10 first, the other 2 on pull up.
		waitForRows(activity, 10);
		assertEquals("市国土资源局", row(activity, 0).getContent());
		// Calls the footer handler directly to load the second page.
		activity.onFooterRefresh((PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_view));
		waitForRows(activity, 12);
		assertEquals("市长热线", row(activity, 11).getContent());

		// tvTitle3 switches to the medical tab, which has four rows.
		activity.findViewById(R.id.tvTitle3).performClick();
		waitForRows(activity, 4);
		assertEquals(PhoneDAO.MEDICAL_TYPEID, row(activity, 3).getTypeID());
		assertEquals("急救中心", row(activity, 3).getContent());

		// showDetails opens the call dialog for that row; its OK button starts ACTION_CALL with
		// the row's number.
		activity.showDetails(row(activity, 3));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("拨打急救中心", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.findViewById(R.id.dialog_ok).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:120", call.getDataString());
	}

	@Test
	public void cachedRowsStillTakeTheFirstReply() throws Exception {
		// Puts one row into the local database before opening the tile. The first server reply
		// must still fill the list, with its newest row first.
		new PhoneDAO(RuntimeEnvironment.getApplication()).add(new ArrayList<Phone>(Arrays.asList(new Phone(1, "市长热线",
				"noImage", "12345", "2014-03-01 10:00:00", PhoneDAO.MISSION_TYPEID))));
		PhoneActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_phone, PhoneActivity.class);
		waitForRows(activity, 10);
		assertEquals("市国土资源局", row(activity, 0).getContent());
	}

	@Test
	public void olderRowsAreOfTheTabTypeAndStrictlyOlder() {
		PhoneDAO dao = new PhoneDAO(RuntimeEnvironment.getApplication());
		// Four rows with types 2, 3, 2 and 2, dated 1 to 4 March.
		dao.add(Arrays.asList(new Phone(1, "a", "noImage", "1", "2014-03-01 10:00:00", 2),
				new Phone(2, "b", "noImage", "2", "2014-03-02 10:00:00", 3),
				new Phone(3, "c", "noImage", "3", "2014-03-03 10:00:00", 2),
				new Phone(4, "d", "noImage", "4", "2014-03-04 10:00:00", 2)));
		// There are three rows of type 2 (a, c and d).
		List<Phone> list = dao.findAll(new ArrayList<Phone>(), 2);
		assertEquals(3, list.size());
		// Only rows of type 2 that are strictly older than c's time are added. That gives only
		// "a", because c has the same time and b has another type.
		dao.beforTargetTime(list, "2014-03-03 10:00:00", 2);
		assertEquals(4, list.size());
		assertEquals("a", list.get(3).getContent());
		// The result has 1 row, not the 4 already in list plus 1, so findAll does not keep the
		// rows it was given.
		assertEquals(1, dao.findAll(list, 3).size());
	}

	@Test
	public void emptyStartTabStillRefreshesPullsUpAndSwitches() throws Exception {
		// The local database holds only one medical row, so the default tab starts empty.
		new PhoneDAO(RuntimeEnvironment.getApplication()).add(new ArrayList<Phone>(Arrays.asList(new Phone(20, "妇幼保健院",
				"noImage", "0731-1", "2014-03-20 10:00:00", PhoneDAO.MEDICAL_TYPEID))));
		final PhoneActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_phone, PhoneActivity.class);
		// An empty tab has no row count to wait for, so the test waits for the loading dialog to
		// close instead.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !activity.getmLoadingDialog().isShowing();
			}
		}));
		PullToRefreshView pull = (PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_view);
		pullDown(pull);
		waitForHeaderClosed(pull);
		// A pull up on the empty tab must not break the later tab switch.
		activity.onFooterRefresh(pull);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.tvTitle3).performClick();
		waitForRows(activity, 1);
		assertEquals("妇幼保健院", row(activity, 0).getContent());
	}

	@Test
	public void failedPullDownKeepsTheTabRows() throws Exception {
		PhoneActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_phone, PhoneActivity.class);
		waitForRows(activity, 10);
		// goOffline returns the base URL it replaced. The finally block puts it back in the static
		// UMOURL.kBaseURL, even if the waiting fails.
		String base = UMOTestServer.goOffline();
		try {
			PullToRefreshView pull = (PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_view);
			pullDown(pull);
			waitForHeaderClosed(pull);
		} finally {
			UMOURL.kBaseURL = base;
		}
		// The failed refresh leaves all ten rows of the tab in place.
		for (int i = 0; i < 10; i++) {
			assertEquals(PhoneDAO.MISSION_TYPEID, row(activity, i).getTypeID());
		}
	}
}
