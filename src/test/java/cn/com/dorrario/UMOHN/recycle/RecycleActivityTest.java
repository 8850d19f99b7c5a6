/*
 * Checks the recyclers list under Robolectric: setUp opens it from the menu and waits for the
 * first page of 10, and the tests page through it, change the sort, filter by street and force a
 * failed pull-down refresh. rows, row and count read the list's adapter, which also holds header
 * and footer views. Row positions are therefore shifted by the header count, and counts exclude
 * both headers and footers.
 */
package cn.com.dorrario.UMOHN.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecycleActivityTest {

	private RecycleActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mActivity = UMOTestServer.openFromMenu(R.id.newmenu_recycle, RecycleActivity.class);
		waitForRows(10);
	}

	private ListAdapter rows() {
		return ((ListView) mActivity.findViewById(R.id.lvMaterialRecycle)).getAdapter();
	}

	private RecycleUser row(int position) {
		ListView list = (ListView) mActivity.findViewById(R.id.lvMaterialRecycle);
		// Without the header offset, position 0 would return the pull header instead of the first
		// recycler.
		return (RecycleUser) rows().getItem(position + list.getHeaderViewsCount());
	}

	private int count() {
		ListView list = (ListView) mActivity.findViewById(R.id.lvMaterialRecycle);
		return rows().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void waitForRows(final int count) throws Exception {
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count() == count;
			}
		}));
	}

	/** Opens the popup of a chooser bar and picks a row of it. */
	private void pick(int bar, final int position) throws Exception {
		// The click does not return its popup, so it is fetched as the application's latest popup
		// window; position picks a row of the popup's own list, with the row id set equal to it.
		mActivity.findViewById(bar).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView list = (ListView) popup.getContentView().findViewById(R.id.pop_listview);
		list.performItemClick(null, position, position);
	}

	@Test
	public void tileListsRecyclersPagesAndFiltersByStreetAndSort() throws Exception {
		// Two pages reach 12 rows, so the second brings 12 - 10 = 2, and a third request brings
		// only the no-more-data toast.
		mActivity.onLoadMore();
		waitForRows(12);
		mActivity.onLoadMore();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "没有更多数据".equals(ShadowToast.getTextOfLatestToast());
			}
		}));

		// a new sort reloads from the first page
		pick(R.id.rlSort, 1);
		assertEquals("价格最优", ((TextView) mActivity.findViewById(R.id.tvSort)).getText().toString());
		waitForRows(10);
		// the streets come in a reply of their own, after "全部" in reverse server order:
		// position 1 is the last street
		final Field streets = RecycleActivity.class.getDeclaredField("district");
		streets.setAccessible(true);
		// district is private, so reflection reads it; picking before the list holds more than its
		// first entry would leave nothing at position 1.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return ((List<?>) streets.get(mActivity)).size() > 1;
			}
		}));
		pick(R.id.rlArea, 1);
		waitForRows(4);
		assertEquals("火星街道", ((TextView) mActivity.findViewById(R.id.tvArea)).getText().toString());
		for (int i = 0; i < 4; i++) {
			assertEquals("火星街道", row(i).getStreet_name());
		}
	}

	@Test
	public void failedRefreshStopsTheSpinner() throws Exception {
		ListView list = (ListView) mActivity.findViewById(R.id.lvMaterialRecycle);
		// Adapter position 0 is the pull header, whose progress bar is the spinner watched.
		View spinner = rows().getView(0, null, list).findViewById(R.id.h_listView_header_progressbar);
		// goOffline hands back the old base URL, and the finally restores the static kBaseURL so
		// later tests reach the server again.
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
