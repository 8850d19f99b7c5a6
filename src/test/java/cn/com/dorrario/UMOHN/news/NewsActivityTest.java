/*
 * Tests the news list opened from the menu tile: the unread count resets, a pull-down refresh adds
 * new server records, and a row opens a detail screen with text and an image. The open helper
 * waits until the adapter holds at least one row before any test goes on.
 */
package cn.com.dorrario.UMOHN.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.news.ui.NListViewAdapter;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("umo_preferences", Context.MODE_PRIVATE);
	}

	/** Opens the news from the menu and waits for the list. */
	private NewsActivity open() throws Exception {
		// Unlike the message list, this ListView's adapter is used directly, with no unwrapping.
		final NewsActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_news, NewsActivity.class);
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter(activity).getCount() > 0;
			}
		}));
		return activity;
	}

	private static NListViewAdapter adapter(NewsActivity activity) {
		return (NListViewAdapter) ((ListView) activity.findViewById(R.id.news_listView)).getAdapter();
	}

	private static NewsItem row(NewsActivity activity, int position) {
		return (NewsItem) adapter(activity).getItem(position);
	}

	@Test
	public void newsTileClearsCountAndRefreshesTheList() throws Exception {
		// Seeds an unread news count; opening the tile must set it to 0.
		mPrefs.edit().putInt("newsCount", 4).commit();
		final NewsActivity activity = open();
		assertEquals(0, mPrefs.getInt("newsCount", -1));

		// Records the row count before the new record is added, so the refresh can be measured
		// against it.
		final int shown = adapter(activity).getCount();
		UMOServer.records("news").put(new JSONObject().put("id", 901).put("title", "城管执法进社区活动启动")
				.put("create_time", "2025-07-18 09:00:00").put("content", "本周起执法队员进社区宣传。"));
		// Calls the header-refresh handler directly, passing null for the view.
		activity.onHeaderRefresh(null);
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly one more row must appear, so rows already shown are not added a second
				// time.
				return adapter(activity).getCount() == shown + 1;
			}
		}));
	}

	@Test
	public void rowOpensDetailWithTextAndImage() throws Exception {
		NewsActivity activity = open();
		int position = 0;
		// Skips rows marked "noImage"; if no row had an image, getItem would eventually run past
		// the end of the list.
		while (row(activity, position).getNews_image().equals("noImage")) {
			position++;
		}
		NewsItem item = row(activity, position);
		adapter(activity).getView(position, null, (ListView) activity.findViewById(R.id.news_listView)).performClick();
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(item.getTitle(), ((TextView) detail.findViewById(R.id.news_detail_title)).getText().toString());
		assertEquals(item.getCreate_time(), ((TextView) detail.findViewById(R.id.news_detail_createtime)).getText()
				.toString());
		assertEquals(item.getContent(), ((TextView) detail.findViewById(R.id.news_details_txt)).getText().toString());
		// The detail image is visible for a row that has an image.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.news_detail_image).getVisibility());
	}
}
