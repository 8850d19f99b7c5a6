/*
 * Tests the capture history screen against the test server. Each test logs in a fresh user and
 * seeds that user's dossiers into the server records. It then opens the history screen the way the
 * capture screen does and polls until the list holds the expected number of rows before asserting.
 * The helpers all read mHistory, so openHistory must run before list, shown, waitForCount or
 * choose. Tests that hold the UMOServer class lock do so to keep a reply pending while the screen
 * is used.
 */
package cn.com.dorrario.UMOHN.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureNewHistoryTest {

	/**
	 * Set only by openHistory and null until then; the badge test builds its screens directly and
	 * never sets it.
	 */
	private CaptureNewHistory mHistory;

	/** Opens the menu's capture screen and its history button. */
	private void openHistory() throws Exception {
		CaptureNewActivity capture = UMOTestServer.openFromMenu(R.id.newmenu_capture, CaptureNewActivity.class);
		// The down button must start the history screen; the assert checks the intent's target
		// before an activity is built from it.
		capture.findViewById(R.id.down).performClick();
		Intent intent = shadowOf(capture).getNextStartedActivity();
		assertEquals(CaptureNewHistory.class.getName(), intent.getComponent().getClassName());
		// Building from the same intent passes its extras through, and setup runs the lifecycle up
		// to resume, which starts the first page load.
		mHistory = Robolectric.buildActivity(CaptureNewHistory.class, intent).setup().get();
	}

	private ListAdapter list() {
		// Unwrapped so that positions and counts cover only dossier rows, not the pull-to-refresh
		// header and footer.
		return CaptureTests.adapter(mHistory.findViewById(R.id.history_listView));
	}

	private List<String> shown() {
		List<String> numbers = new ArrayList<String>();
		// The adapter is read again on each pass; while it is still null nothing has loaded, and
		// the result is an empty list.
		for (int i = 0; list() != null && i < list().getCount(); i++) {
			numbers.add(((HistoryDossierItem) list().getItem(i)).getId());
		}
		return numbers;
	}

	private void waitForCount(final int count) throws Exception {
		CaptureTests.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for an exact count, so a list that overshoots keeps the poll going until
				// it times out.
				return shown().size() == count;
			}
		});
	}

	/** Opens a filter's menu and picks one of its rows. */
	private void choose(int chooser, int row) {
		mHistory.findViewById(chooser).performClick();
		// The filter button opens a popup; its rows sit in the list with id listView inside the
		// popup's content.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) menu.getContentView().findViewById(R.id.listView);
		// A fresh row view is built for the click, and the row index is passed as both position
		// and id.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
	}

	@Test
	public void myDossiersListNewestFirstAndLoadMore() throws Exception {
		String user = CaptureTests.login();
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			// Each number is put at the front, so numbers ends up in reverse creation order: the
			// last one made (i = 11, type 5 + 11 % 7 = 9, uploaded eleven days ago) comes first.
			// The asserts below expect the list in that order.
			numbers.add(0, CaptureTests.dossier(user, 5 + i % 7, "处理中", i));
		}
		openHistory();
		waitForCount(10);
		// The first page holds 10 of the 12 dossiers.
		assertEquals(numbers.subList(0, 10), shown());
		HistoryDossierItem first = (HistoryDossierItem) list().getItem(0);
		assertEquals("处理中", first.getStatus());
		// Loading more appends the remaining two, giving all 12 in the same order.
		mHistory.onLoadMore();
		waitForCount(12);
		assertEquals(numbers, shown());
		// A refresh reloads only the first page, so the count drops back to 10.
		mHistory.onRefresh();
		waitForCount(10);
	}

	@Test
	public void filtersSendTypeStatusAndStartTime() throws Exception {
		String user = CaptureTests.login();
		// Five dossiers: a and b stay pending and recent, while the other three differ from them
		// by type, status or age.
		String a = CaptureTests.dossier(user, 4, "待处理", 2);
		String b = CaptureTests.dossier(user, 3, "待处理", 3);
		CaptureTests.dossier(user, 6, "待处理", 1);
		CaptureTests.dossier(user, 4, "已办结", 1);
		CaptureTests.dossier(user, 4, "待处理", 30);
		openHistory();
		waitForCount(5);
		// The counts go 5, 4, 3, 2, so each of the three filters removes one dossier; only a and b
		// pass all three, with b, the later-made one, first.
		choose(R.id.history_choose_type, 8);
		waitForCount(4);
		choose(R.id.history_choose_status, 1);
		waitForCount(3);
		choose(R.id.history_choose_time, 1);
		waitForCount(2);
		List<String> expected = new ArrayList<String>();
		expected.add(b);
		expected.add(a);
		assertEquals(expected, shown());
		assertEquals("其他问题", ((TextView) mHistory.findViewById(R.id.history_choose_type)).getText().toString());
	}

	@Test
	public void aFilterPickedBeforeTheFirstPageShowsItsList() throws Exception {
		String user = CaptureTests.login();
		CaptureTests.dossier(user, 4, "待处理", 1);
		CaptureTests.dossier(user, 6, "待处理", 1);
		// the server is kept busy, so the first page is still on its way when the filter is picked
		synchronized (UMOServer.class) {
			openHistory();
			choose(R.id.history_choose_type, 8);
		}
		waitForCount(1);
	}

	@Test
	public void dossierHistoryOpensItsImagesInTheAlbum() throws Exception {
		String user = CaptureTests.login();
		// The two image paths go on the dossier's second history entry; the first entry carries no
		// images.
		String number = CaptureTests.dossier(user, 5, "已办结", 0, "/images/a.png", "/images/b.png");
		openHistory();
		waitForCount(1);
		View row = list().getView(0, null, (ListView) mHistory.findViewById(R.id.history_listView));
		row.performClick();
		Intent intent = shadowOf(mHistory).getNextStartedActivity();
		assertEquals(number, intent.getStringExtra("dossierNumber"));
		final CaptureNewDetail detail = Robolectric.buildActivity(CaptureNewDetail.class, intent).setup().get();
		final ListView entries = (ListView) detail.findViewById(R.id.history_new_dlistView);
		CaptureTests.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return entries.getAdapter() != null;
			}
		});
		// One row for each of the dossier's two history entries.
		assertEquals(2, entries.getAdapter().getCount());
		// Row 1 is the entry with the images, so tapping its content opens the album.
		entries.getAdapter().getView(1, null, entries).findViewById(R.id.tv_chatcontent).performClick();
		Intent album = shadowOf(detail).getNextStartedActivity();
		assertEquals(CaptureHistoryAlbum.class.getName(), album.getComponent().getClassName());
		assertEquals("案卷" + number, album.getStringExtra("name"));
		CaptureHistoryAlbum pages = Robolectric.buildActivity(CaptureHistoryAlbum.class, album).setup().get();
		ViewPager pager = (ViewPager) pages.findViewById(R.id.album_viewpager);
		// One page for each of the two images.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("案卷" + number, ((TextView) pages.findViewById(R.id.album_title)).getText().toString());
	}

	@Test
	public void afterASubmitTheSecondHistoryOpeningClearsTheBadge() throws Exception {
		CaptureTests.login();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("umo_preferences",
				Context.MODE_PRIVATE);
		// Before any screen opens, the flags read as if a submit has just happened, and the count
		// is 2.
		prefs.edit().putBoolean("hasNews", true).putBoolean("afterCommit", true).putInt("captureCount", 2).commit();
		Robolectric.buildActivity(CaptureNewHistory.class).setup();
		// The first opening only clears afterCommit and leaves the badge flag set.
		assertTrue(prefs.getBoolean("hasNews", false));
		assertFalse(prefs.getBoolean("afterCommit", true));
		Robolectric.buildActivity(CaptureNewHistory.class).setup();
		// The second opening clears the badge and resets the count to 0.
		assertFalse(prefs.getBoolean("hasNews", true));
		assertEquals(0, prefs.getInt("captureCount", -1));
	}
}
