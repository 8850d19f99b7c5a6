/*
 * Tests a recycler's detail screen, its evaluations list and the evaluate dialog, each run with
 * the test server started and no stored login. openDetail follows the user's path: it loads the
 * recyclers list and taps the named row. It then builds the detail screen from the intent that tap
 * started, so the intent's extras are tested too. openEvaluate likewise builds the dialog from the
 * intent started for a result, and results go back through receiveResult, as the system would pass
 * them.
 */
package cn.com.dorrario.UMOHN.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecyclePersonDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
		UMOUtil.clearLoginInformation(RuntimeEnvironment.getApplication());
	}

	private static int count(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		// Before the first reply the list may have no adapter, which counts as 0 rows; headers and
		// footers are never counted.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitFor(final Activity activity, final int listId, final int count) throws Exception {
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(activity, listId) == count;
			}
		}));
	}

	private static void waitForToast(final String text) throws Exception {
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	/** The recyclers list, then a tap on the named recycler's row, as a user does. */
	private static RecyclePersonDetailActivity openDetail(String name) throws Exception {
		RecycleActivity recycle = Robolectric.buildActivity(RecycleActivity.class).setup().get();
		waitFor(recycle, R.id.lvMaterialRecycle, 10);
		ListView list = (ListView) recycle.findViewById(R.id.lvMaterialRecycle);
		// Only the first page of 10 rows is searched, and every row whose name matches is clicked.
		for (int i = 0; i < 10; i++) {
			int position = i + list.getHeaderViewsCount();
			if (name.equals(((RecycleUser) list.getAdapter().getItem(position)).getName())) {
				list.getAdapter().getView(position, null, list).performClick();
			}
		}
		Intent intent = shadowOf(recycle).getNextStartedActivity();
		assertEquals(name, intent.getStringExtra("name"));
		return Robolectric.buildActivity(RecyclePersonDetailActivity.class, intent).setup().get();
	}

	private static Evaluation row(RecyclePersonDetailActivity activity, int i) {
		ListView list = (ListView) activity.findViewById(R.id.lvUserEvaluate);
		return (Evaluation) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailPagesEvaluationsByLastIdAndCalls() throws Exception {
		RecyclePersonDetailActivity activity = openDetail("刘洋");
		assertEquals("工号HS004", text(activity, R.id.tvPersonNum));
		// The count text says 12 while only 10 rows load first, newest first: row 0 is the 12th
		// evaluation and, after one more page, row 11 is the 1st, so the 12 arrive as pages of 10
		// and 2.
		waitFor(activity, R.id.lvUserEvaluate, 10);
		assertEquals("12次评价", text(activity, R.id.tvEvaluationNum));
		assertEquals("第12次回收，还不错", row(activity, 0).getText());
		activity.onLoadMore();
		waitFor(activity, R.id.lvUserEvaluate, 12);
		assertEquals("第1次回收，还不错", row(activity, 11).getText());
		activity.onLoadMore();
		waitForToast("没有更多评价");

		activity.findViewById(R.id.tvPersonPhone).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13873100004", call.getDataString());
	}

	private static RecycleEvaluateDialogActivity openEvaluate(RecyclePersonDetailActivity detail) {
		detail.findViewById(R.id.btCommitBtn).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RecycleEvaluateDialogActivity.class, intent).setup().get();
	}

	private static void rate(Activity dialog, int id, float stars) {
		((RatingBar) dialog.findViewById(id)).setRating(stars);
	}

	@Test
	public void postedEvaluationIsListed() throws Exception {
		UMOTestServer.logIn("test", "123456");
		final RecyclePersonDetailActivity detail = openDetail("吴芳");
		// Waiting for the zero count makes sure the first evaluations reply is in before posting,
		// so the later count of 1 comes from the reload.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "0次评价".equals(text(detail, R.id.tvEvaluationNum));
			}
		}));
		RecycleEvaluateDialogActivity dialog = openEvaluate(detail);
		rate(dialog, R.id.rbPricesStatus, 5);
		rate(dialog, R.id.rbServiceAttitude, 4);
		// The ratings 5, 4 and 3 average (5 + 4 + 3) / 3 = 4.0, the score the listed evaluation's
		// text shows.
		rate(dialog, R.id.rbResponseSpeed, 3);
		// cbEvaluate is toggled before publishing; the listed row then names 匿名用户 rather than the
		// logged-in user.
		dialog.findViewById(R.id.cbEvaluate).performClick();
		dialog.findViewById(R.id.tvPublishBtn).performClick();
		waitForToast("发表成功");
		assertTrue(dialog.isFinishing());
		// The dialog finishes with result code 1 once the server accepts the post.
		assertEquals(1, shadowOf(dialog).getResultCode());

		// Robolectric does not pass the dialog's result back by itself, so the same code 1 is
		// handed to the detail screen, which then reloads its list and count.
		shadowOf(detail).receiveResult(new Intent(detail, RecycleEvaluateDialogActivity.class), 1, null);
		waitFor(detail, R.id.lvUserEvaluate, 1);
		assertEquals("1次评价", text(detail, R.id.tvEvaluationNum));
		ListView list = (ListView) detail.findViewById(R.id.lvUserEvaluate);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("匿名用户", ((TextView) row.findViewById(R.id.tvEvaluationUserName)).getText().toString());
		assertEquals("评价为4.0分！不错！", ((TextView) row.findViewById(R.id.tvEvaluationContent)).getText().toString());
	}

	@Test
	public void evaluationNeedsAllThreeRatingsAndALogin() throws Exception {
		RecyclePersonDetailActivity detail = openDetail("刘洋");
		// Evaluations are counted on the server before and after, to show the refused attempts
		// stored nothing.
		int stored = UMOServer.data("recyclers").getJSONArray("evaluations").length();
		RecycleEvaluateDialogActivity dialog = openEvaluate(detail);
		View publish = dialog.findViewById(R.id.tvPublishBtn);
		publish.performClick();
		// Each rating toast is read right after its click with no wait, so those checks happen on
		// the device; the order is price, service, response speed, and only the final login
		// refusal is awaited.
		assertEquals("请给价格情况打分", ShadowToast.getTextOfLatestToast());
		rate(dialog, R.id.rbPricesStatus, 3);
		publish.performClick();
		assertEquals("请给服务态度打分", ShadowToast.getTextOfLatestToast());
		rate(dialog, R.id.rbServiceAttitude, 3);
		publish.performClick();
		assertEquals("请给价响应速度打分", ShadowToast.getTextOfLatestToast());
		rate(dialog, R.id.rbResponseSpeed, 3);
		publish.performClick();
		waitForToast("您还未登录，不能发表评价");
		assertEquals(stored, UMOServer.data("recyclers").getJSONArray("evaluations").length());
	}

	@Test
	public void failedRefreshStopsTheSpinner() throws Exception {
		RecyclePersonDetailActivity activity = openDetail("刘洋");
		// The first page must be in before the drag, so the pull acts on a filled list with its
		// header in place.
		waitFor(activity, R.id.lvUserEvaluate, 10);
		ListView list = (ListView) activity.findViewById(R.id.lvUserEvaluate);
		View spinner = list.getAdapter().getView(0, null, list).findViewById(R.id.h_listView_header_progressbar);
		String base = UMOTestServer.goOffline();
		try {
			// a finger pulls the list down past its header
			UMOTestServer.drag(list, 100, 150, 200, 400, 600);
			assertTrue(UMOTestServer.waitGone(spinner));
		} finally {
			UMOURL.kBaseURL = base;
		}
	}
}
