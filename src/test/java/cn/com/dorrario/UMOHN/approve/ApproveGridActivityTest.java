/*
 * Opens the approval grid from its menu tile with external storage mounted or removed and checks
 * the download path: items saved with their images and a refresh time, a tapped item opening its
 * detail rows, stored status kept across a full re-download, and a toast alone when no storage is
 * present. openGrid polls until the grid gets an adapter, which marks that the download was
 * handled.
 */
package cn.com.dorrario.UMOHN.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.approve.db.ApproveManager;
import cn.com.dorrario.UMOHN.util.ImageUtil;
import cn.com.dorrario.UMOHN.util.UmoConfig;
import java.util.HashMap;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApproveGridActivityTest {

	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
	}

	@Test
	public void tileDownloadsItemsWithImagesAndOpensTheirRows() throws Exception {
		// Storage state is set before opening, since the screen checks it on start; the removed
		// case below gets only a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final ApproveGridActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_approve,
				ApproveGridActivity.class);
		final GridView grid = (GridView) activity.findViewById(R.id.approve_gridView);
		// Seven items; the one without an image is not stored.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		}));
		assertEquals(6, grid.getAdapter().getCount());
		// Each stored image is saved under a file name built from its grid position, here
		// "C_approve_grid_1.png".
		assertNotNull(ImageUtil.getLocBitmap2(activity, "C_approve_grid_1.png"));
		assertNotNull(UmoConfig.getStringPref(activity, "refresh_time", null));

		// Grid position 1 holds the item with id 2, which the started intent carries as "id".
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("id", 0));
		ApproveListActivity list = Robolectric.buildActivity(ApproveListActivity.class, intent).setup().get();
		assertEquals("户外广告设置审批", ((TextView) list.findViewById(R.id.approve_list_title)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.approve_list_view);
		assertEquals(5, rows.getAdapter().getCount());
		// Detail rows are HashMaps whose "content" key holds the text shown in each row.
		assertEquals("市城市管理局", ((HashMap<?, ?>) rows.getAdapter().getItem(0)).get("content"));
		assertEquals("申请表、设计图、场地使用证明", ((HashMap<?, ?>) rows.getAdapter().getItem(4)).get("content"));
	}

	@Test
	public void storedItemsKeepTheirStatusWhenAddedAndUpdated() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApproveGridActivity activity = openGrid();
		// Item 2 is stored with status 0 after the first download.
		assertEquals(0, ApproveManager.getDetailInfo(activity, 2).getStatus());
		// without a saved refresh time the next visit gets every item again and updates its row
		UmoConfig.setStringPref(activity, "refresh_time", null);
		openGrid();
		assertEquals(0, ApproveManager.getDetailInfo(activity, 2).getStatus());
	}

	private static ApproveGridActivity openGrid() throws Exception {
		final ApproveGridActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_approve,
				ApproveGridActivity.class);
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((GridView) activity.findViewById(R.id.approve_gridView)).getAdapter() != null;
			}
		}));
		return activity;
	}

	@Test
	public void withoutStorageCardOnlyToasts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ApproveGridActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_approve, ApproveGridActivity.class);
		assertEquals(activity.getString(R.string.approve_card_error), ShadowToast.getTextOfLatestToast());
		// With no storage the grid never gets an adapter, which shows nothing was downloaded.
		assertNull(((GridView) activity.findViewById(R.id.approve_gridView)).getAdapter());
	}
}
