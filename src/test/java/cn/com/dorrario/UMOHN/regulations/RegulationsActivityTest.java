/*
 * Covers the regulations list, its search screen and the detail screen, each test starting the
 * test server. waitForRows waits until the adapter holds the expected count and the loading dialog
 * is hidden. pullUp scrolls to the last row and then drags the PullToRefreshView upward, the
 * gesture that asks for the next page. The tests cover the first-visit intro and the newest 20
 * rows from the server, plus older rows kept through RegulationsDAO. They also cover keyword
 * search paged by 15 and pull-down refresh with the server unreachable.
 */
package cn.com.dorrario.UMOHN.regulations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.news.ui.PullToRefreshView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegulationsActivityTest {

	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
	}

	private static ListAdapter adapter(UMOActivity activity) {
		return ((ListView) activity.findViewById(R.id.regulations_listView)).getAdapter();
	}

	private static RegulationsItem row(UMOActivity activity, int position) {
		// Positions are used as given, with no header offset.
		return (RegulationsItem) adapter(activity).getItem(position);
	}

	private static void waitForRows(final UMOActivity activity, final int count) throws Exception {
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Requiring the loading dialog to be hidden keeps a test from acting while a
				// request is still running, even if the count was reached early.
				return adapter(activity) != null && adapter(activity).getCount() == count
						&& !activity.getmLoadingDialog().isShowing();
			}
		}));
	}

	/** Scrolls the list to its end and drags the frame up by a finger's pull. */
	private static void pullUp(UMOActivity activity, PullToRefreshView pull) {
		ListView list = (ListView) activity.findViewById(R.id.regulations_listView);
		// Idling the main looper applies the selection before the drag, so the list rests at its
		// last row when the frame is pulled.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The finger moves from y 400 to -100, so the drag goes upward.
		UMOTestServer.drag(pull, 400, 350, 300, 100, -100);
	}

	@Test
	public void tileShowsNewest20ThenOlderFromDbAndOpensDetail() throws Exception {
		RegulationsActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_regulations, RegulationsActivity.class);
		// The intro covers the first visit until tapped.
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.umo_frame_layout);
		// Child 1 is the intro overlay above the content in child 0; tapping it removes it.
		assertEquals(2, frame.getChildCount());
		frame.getChildAt(1).performClick();
		assertEquals(1, frame.getChildCount());
		waitForRows(activity, 20);
		assertEquals("中华人民共和国地名管理法", row(activity, 0).getTitle());
		assertEquals(1, new RegulationsDAO(activity).getRegulationsCount());

		// Pull up reads the 5 older rows from the db.
		pullUp(activity, (PullToRefreshView) activity.findViewById(R.id.pull_refresh_view));
		// The 20 rows from the server plus the 5 older ones give 25, and the last row is the
		// oldest.
		waitForRows(activity, 25);
		assertEquals("2014-01-01 09:00:00", row(activity, 24).getCreate_time());

		// Row 24 carries id 1; the detail screen is built from the started intent and its title
		// arrives from the server, hence the wait.
		activity.showDetails(row(activity, 24));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("id", -1));
		final RegulationsDetailActivity detail = Robolectric.buildActivity(RegulationsDetailActivity.class, intent)
				.setup().get();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "中华人民共和国城市市容和环境卫生管理法"
						.equals(((TextView) detail.findViewById(R.id.regulations_detail_title)).getText().toString());
			}
		}));
		assertTrue(((TextView) detail.findViewById(R.id.regulations_detail_no_image)).getText().toString()
				.startsWith("第一条"));
		// A second visit opens with only the content child, so the intro shows on the first visit
		// alone.
		assertEquals(1, ((ViewGroup) UMOTestServer.openFromMenu(R.id.newmenu_regulations, RegulationsActivity.class).findViewById(R.id.umo_frame_layout)).getChildCount());
	}

	@Test
	public void cachedRowsStillTakeTheFirstReply() throws Exception {
		RegulationsDAO dao = new RegulationsDAO(RuntimeEnvironment.getApplication());
		// One older row is stored before the screen opens, so the cached list shows first and the
		// server's first reply must still replace it.
		dao.add(new ArrayList<RegulationsItem>(Arrays.asList(new RegulationsItem(1, "中华人民共和国城市市容和环境卫生管理法",
				"2014-01-01 09:00:00"))));
		RegulationsActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_regulations, RegulationsActivity.class);
		// The cached row is shown at once, and the reply with the newer rows is not dropped.
		waitForRows(activity, 20);
		assertEquals("中华人民共和国地名管理法", row(activity, 0).getTitle());
	}

	@Test
	public void searchDialogStartsSearchThatPagesBy15() throws Exception {
		RegulationsActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_regulations, RegulationsActivity.class);
		activity.findViewById(R.id.down).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.searchTitle_button).performClick();
		// An empty keyword gives the missing-keyword toast and starts nothing.
		assertEquals(activity.getString(R.string.regulations_searchMissing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) dialog.findViewById(R.id.search_edittext)).setText(" 城市 ");
		dialog.findViewById(R.id.searchTitle_button).performClick();
		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The keyword is trimmed before it goes into the intent, and the typeId and buttonId
		// extras travel with it.
		assertEquals("城市", intent.getStringExtra("keyWord"));
		assertEquals(-1, intent.getIntExtra("typeId", 0));
		assertEquals(1, intent.getIntExtra("buttonId", 0));

		RegulationsSearchActivity search = Robolectric.buildActivity(RegulationsSearchActivity.class, intent).setup()
				.get();
		// Row 0 is a title row with no title of its own, so 15 results show as 16 rows; the title
		// text counts 18 matches, and result titles wrap the keyword in a red font tag.
		waitForRows(search, 16);
		assertNull(row(search, 0).getTitle());
		assertTrue(search.setupListTitle().contains(">18</font>"));
		assertTrue(row(search, 1).getTitle().contains("<font color=\"#ff0000\">城市</font>"));

		// The footer is hidden after each page, yet the pull up still asks for the next page.
		PullToRefreshView pull = (PullToRefreshView) search.findViewById(R.id.pull_refresh_view);
		assertEquals(View.GONE, pull.getFootVisibility());
		pullUp(search, pull);
		// The second page brings the last 3 of 18, giving 1 + 18 = 19 rows; a further footer
		// refresh keeps 19 and leaves no loading dialog showing.
		waitForRows(search, 19);
		search.onFooterRefresh(pull);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(search.getmLoadingDialog().isShowing());
		assertEquals(19, adapter(search).getCount());
	}

	@Test
	public void failedPullDownEndsTheHeaderRefresh() throws Exception {
		RegulationsActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_regulations, RegulationsActivity.class);
		waitForRows(activity, 20);
		PullToRefreshView pull = (PullToRefreshView) activity.findViewById(R.id.pull_refresh_view);
		View spinner = pull.findViewById(R.id.pull_to_refresh_progress);
		String base = UMOTestServer.goOffline();
		try {
			// a finger drags the frame down with the list at its top
			UMOTestServer.drag(pull, 100, 150, 200, 400, 600);
			assertTrue(UMOTestServer.waitGone(spinner));
		} finally {
			UMOURL.kBaseURL = base;
		}
	}

	@Test
	public void searchPagesAgainAfterAReload() throws Exception {
		RegulationsActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_regulations, RegulationsActivity.class);
		activity.showSearchActivity(-1, "城市", 1);
		RegulationsSearchActivity search = Robolectric.buildActivity(RegulationsSearchActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		waitForRows(search, 16);
		PullToRefreshView pull = (PullToRefreshView) search.findViewById(R.id.pull_refresh_view);
		pullUp(search, pull);
		waitForRows(search, 19);
		// A header refresh starts again from the first page of 16 rows, and the next pull-up
		// reaches 19, so the reload resets paging instead of leaving it at the end.
		search.onHeaderRefresh(pull);
		waitForRows(search, 16);
		pullUp(search, pull);
		waitForRows(search, 19);
	}
}
