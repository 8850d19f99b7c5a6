/*
 * Tests the points screens against the local server: history with paging and refresh, rules, goods
 * exchange, rank and an expired login. Each test creates a user with PointsTestUser.create and a
 * row count; the numbers below follow 5 points per row, so create(n) gives a total of 5n. The
 * lists carry header and footer views, so adapter() unwraps the HeaderViewListAdapter and counts
 * and rows exclude them. Waits poll the wrapped adapter's count, and confirmAndWaitFor clicks a
 * confirm dialog and polls for the reply dialog.
 */
package cn.com.dorrario.UMOHN.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.server.UMOServer;
import cn.com.dorrario.UMOHN.setting.SelfInfoActivity;
import cn.com.dorrario.UMOHN.setting.UserInformation;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {

	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
	}

	/** Builds the points screen as the personal centre starts it and waits for the history list. */
	private static BonusActivity open(int rows) throws Exception {
		// The intent names BonusActivity explicitly, the same way the personal centre starts it.
		final BonusActivity activity = Robolectric.buildActivity(BonusActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BonusActivity.class)).setup().get();
		waitFor(activity, R.id.bones_history_listView, rows);
		return activity;
	}

	private static Adapter adapter(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// Returns null until the list and its adapter exist, so waitFor can poll before the list
		// is built.
		return list == null || list.getAdapter() == null ? null
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void waitFor(final Activity activity, final int listId, final int rows) throws Exception {
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Adapter adapter = adapter(activity, listId);
				return adapter != null && adapter.getCount() == rows;
			}
		}));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		return adapter(activity, listId).getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Confirms the latest confirm dialog and waits for the reply dialog with this text. */
	private static void confirmAndWaitFor(final String reply) throws Exception {
		// Acts on the latest dialog, so it must be the confirm dialog just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Every shown dialog is scanned for one still showing whose sub-title equals the
				// reply.
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					TextView message = (TextView) dialog.findViewById(R.id.dialog_sub_title);
					if (dialog.isShowing() && message != null && reply.equals(message.getText().toString())) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	private static View goodsRow(Activity activity, String name) {
		Adapter adapter = adapter(activity, R.id.bonus_exchange_listView);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((BonusExchangeGoodsItem) adapter.getItem(i)).getName().equals(name)) {
				return row(activity, R.id.bonus_exchange_listView, i);
			}
		}
		// Null when no goods row has that name.
		return null;
	}

	@Test
	public void pointsRowShowsTotalAndNewestHistory() throws Exception {
		PointsTestUser.create(2);
		SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
		ListView bonusRow = (ListView) self.findViewById(R.id.setting_selfinfo_password_listview);
		// Row 0 of this list in the personal centre is the points row that opens BonusActivity.
		bonusRow.performItemClick(null, 0, 0);
		Intent intent = shadowOf(self).getNextStartedActivity();
		assertEquals(BonusActivity.class.getName(), intent.getComponent().getClassName());
		BonusActivity activity = Robolectric.buildActivity(BonusActivity.class, intent).setup().get();
		waitFor(activity, R.id.bones_history_listView, 2);

		// Two rows of 5 give a total of 10; the newest row, +5 with balance 10, is listed first.
		assertEquals("10", text(activity, R.id.bonus_his_cur_value_textview));
		assertEquals("10", UserInformation.getInstance().getTotalScore());
		View newest = row(activity, R.id.bones_history_listView, 0);
		assertEquals("+5", text(newest, R.id.bonus_his_value));
		assertEquals("余额:10", text(newest, R.id.bonus_his_balance));
		// The row date is compared with today in yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(newest, R.id.bonus_his_time));
	}

	@Test
	public void historyPagesOlderRowsThenLoadsNewerOnNextVisit() throws Exception {
		String user = PointsTestUser.create(12);
		// With 12 rows only the first page of 10 loads, and the footer stays visible for loading
		// more.
		BonusActivity activity = open(10);
		View footer = activity.findViewById(R.id.h_listView_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());

		BonusHistoryFragment fragment = (BonusHistoryFragment) activity.getFragmentManager().findFragmentById(
				R.id.bonus_content);
		// onLoadMore is called directly in place of a pull-up gesture.
		fragment.onLoadMore();
		waitFor(activity, R.id.bones_history_listView, 12);
		// A short page marks everything loaded; 12 rows is not a whole page, so pull-up goes off.
		assertEquals(1, new BonusHistoryDao(activity).getIndexItemByUser(user).getLoadAll());
		assertEquals(View.GONE, footer.getVisibility());

		// The balance expected after this is 65, which is 13 rows of 5: the 12 created plus one
		// more.
		PointsTestUser.capture();
		activity.finish();
		// Reopening the screen loads the newer row and puts it first.
		BonusActivity again = open(10);
		BonusHistoryItem newest = (BonusHistoryItem) adapter(again, R.id.bones_history_listView).getItem(0);
		assertEquals(65, (int) newest.getBalance());
		assertEquals("65", text(again, R.id.bonus_his_cur_value_textview));
	}

	@Test
	public void pullDownPutsTheNewRowAboveTheEarlierRows() throws Exception {
		PointsTestUser.create(2);
		BonusActivity activity = open(2);
		PointsTestUser.capture();
		BonusHistoryFragment fragment = (BonusHistoryFragment) activity.getFragmentManager().findFragmentById(
				R.id.bonus_content);
		fragment.onRefresh();
		waitFor(activity, R.id.bones_history_listView, 3);
		// Three rows: the newest, balance 15, on top and the oldest, balance 5, at the bottom.
		assertEquals("余额:15", text(row(activity, R.id.bones_history_listView, 0), R.id.bonus_his_balance));
		assertEquals("余额:5", text(row(activity, R.id.bones_history_listView, 2), R.id.bonus_his_balance));
	}

	@Test
	public void ruleButtonShowsTotalAndRules() throws Exception {
		PointsTestUser.create(1);
		BonusActivity activity = open(1);
		activity.findViewById(R.id.down).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BonusRuleActivity.class.getName(), intent.getComponent().getClassName());
		final BonusRuleActivity rules = Robolectric.buildActivity(BonusRuleActivity.class, intent).setup().get();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The rules load in the background, so the text is polled until it holds the quiz
				// rule line.
				return text(rules, R.id.bonus_ruletext).contains("有奖竞答回答正确，每题奖励3分\n");
			}
		}));
		// One row gives a total of 5.
		assertEquals("5", text(rules, R.id.bonus_exchange_current_value_textview));
	}

	@Test
	public void rulesWithoutServerStopLoading() throws Exception {
		PointsTestUser.create(1);
		BonusActivity activity = open(1);
		activity.findViewById(R.id.down).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// goOffline returns the base URL in use, which finally restores so later tests reach the
		// server.
		String base = UMOTestServer.goOffline();
		try {
			final BonusRuleActivity rules = Robolectric.buildActivity(BonusRuleActivity.class, intent).setup().get();
			assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The loading dialog must close even though the request fails.
					return !rules.getmLoadingDialog().isShowing();
				}
			}));
		} finally {
			UMOURL.kBaseURL = base;
		}
	}

	@Test
	public void exchangeRefreshShowsTheGoodsReadBeforeOneWithoutEndDate() throws Exception {
		PointsTestUser.create(1);
		BonusActivity activity = open(1);
		((RadioGroup) activity.findViewById(R.id.bonus_tab)).getChildAt(1).performClick();
		// Four goods are listed before the new reward is added.
		waitFor(activity, R.id.bonus_exchange_listView, 4);
		JSONArray rewards = UMOServer.records("rewards");
		// listed between the umbrella (100) and the badge (50)
		rewards.put(new JSONObject().put("id", 9).put("name", "纪念水杯").put("point", 60).put("price", 20)
				.put("imgSrc", "noImage").put("startTime", "2026-01-01"));
		try {
			((BonusExchangeFlagment) activity.getFragmentManager().findFragmentById(R.id.bonus_content)).onRefresh();
			waitFor(activity, R.id.bonus_exchange_listView, 1);
			ListView list = (ListView) activity.findViewById(R.id.bonus_exchange_listView);
			assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		} finally {
			// Removes the appended reward so other tests see the original four goods.
			rewards.remove(rewards.length() - 1);
		}
	}

	@Test
	public void goodsIndexKeepsTheLastRewardScore() {
		BonusGoodsDao dao = new BonusGoodsDao(RuntimeEnvironment.getApplication());
		// The index is stored with 500 as the last reward score and read back by user.
		dao.addIndex(new BonusGoodsIndexItem("test", 0, 500, 8, 500, 0));
		assertEquals(500, dao.getIndexItemByUser("test").getLastRewardScore());
	}

	@Test
	public void exchangeTabExchangesGoodsAndUpdatesTotals() throws Exception {
		String user = PointsTestUser.create(3);
		final BonusActivity activity = open(3);
		((RadioGroup) activity.findViewById(R.id.bonus_tab)).getChildAt(1).performClick();
		waitFor(activity, R.id.bonus_exchange_listView, 4);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.bonus_content) instanceof BonusExchangeFlagment);
		View bag = goodsRow(activity, "环保购物袋");
		// The button shows the goods' cost of 10 points.
		assertEquals("10兑", text(bag, R.id.bonus_exchange_button));

		bag.findViewById(R.id.bonus_exchange_button).performClick();
		assertEquals("您确认兑换『环保购物袋』吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(
				R.id.dialog_sub_title)).getText().toString());
		// Three rows give 15 points; the bag costs 10, leaving 5.
		confirmAndWaitFor("兑换成功!");
		assertEquals("5", text(activity, R.id.bonus_exchange_current_value_textview));
		assertEquals("5", UserInformation.getInstance().getTotalScore());
		// The server's own count for the user must drop to 5 as well.
		assertEquals(5, PointsTestUser.points(user));
		((RadioGroup) activity.findViewById(R.id.bonus_tab)).getChildAt(0).performClick();
		waitFor(activity, R.id.bones_history_listView, 4);
		// The exchange adds a fourth history row, newest first, with -10.
		assertEquals("-10", text(row(activity, R.id.bones_history_listView, 0), R.id.bonus_his_value));
	}

	@Test
	public void goodsDetailRefusesExchangeWithoutEnoughPoints() throws Exception {
		String user = PointsTestUser.create(1);
		BonusActivity activity = open(1);
		((RadioGroup) activity.findViewById(R.id.bonus_tab)).getChildAt(1).performClick();
		waitFor(activity, R.id.bonus_exchange_listView, 4);
		goodsRow(activity, "晴雨伞").findViewById(R.id.bonus_exchange_image).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BonusExchangeGoodsDetailActivity.class.getName(), intent.getComponent().getClassName());

		BonusExchangeGoodsDetailActivity detail = Robolectric.buildActivity(BonusExchangeGoodsDetailActivity.class,
				intent).setup().get();
		// The umbrella needs 100 points and the user has 5, so the exchange is refused and the
		// points stay at 5.
		assertTrue(text(detail, R.id.bonus_googs_detail_info_textview).contains("兑换物品名称: 晴雨伞\n兑换物所需积分: 100 分"));
		assertEquals(View.GONE, detail.findViewById(R.id.bonus_googs_detail_image).getVisibility());
		detail.findViewById(R.id.bonus_googs_exchange_button).performClick();
		confirmAndWaitFor("积分不足,兑换失败!");
		assertEquals(5, PointsTestUser.points(user));
	}

	@Test
	public void rankTabListsUsersWithTheirPoints() throws Exception {
		String user = PointsTestUser.create(1);
		BonusActivity activity = open(1);
		((RadioGroup) activity.findViewById(R.id.bonus_tab)).getChildAt(2).performClick();
		// The rank list is expected to hold every user the server knows, and its title shows that
		// count.
		int users = UMOServer.users().length();
		waitFor(activity, R.id.bonus_rank_listView, users);

		assertEquals("(前" + users + "名)", text(activity, R.id.bonus_rank_rank_count));
		for (int i = 0; i < users; i++) {
			View row = row(activity, R.id.bonus_rank_listView, i);
			if (user.equals(text(row, R.id.bonus_rank_name))) {
				assertEquals("5", text(row, R.id.bonus_rank_point));
				return;
			}
		}
		fail(user + " not listed");
	}

	@Test
	public void expiredLoginSendsToLogin() throws Exception {
		// Login information the server does not accept; the screen is expected to finish and start
		// LoginActivity with "isLogin" true.
		UMOUtil.saveLoginInformation(RuntimeEnvironment.getApplication(), "stale", "test", "x");
		final BonusActivity activity = Robolectric.buildActivity(BonusActivity.class).setup().get();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		}));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isLogin", false));
	}
}
