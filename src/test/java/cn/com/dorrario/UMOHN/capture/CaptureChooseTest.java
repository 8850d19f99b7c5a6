/*
 * Opens the two capture choice screens with a starting intent, taps rows, and reads back the
 * result each screen sets when its menu button is pressed.
 */
package cn.com.dorrario.UMOHN.capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import cn.com.dorrario.UMOHN.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureChooseTest {

	/** Taps rows of a screen's choice list, then its back button. */
	private static Intent choose(Activity screen, int list, int... rows) {
		ListView view = (ListView) screen.findViewById(list);
		for (int row : rows) {
			// Each tap passes the row as both position and id; the result is read only after the
			// last tap.
			view.performItemClick(view.getChildAt(row), row, row);
		}
		screen.findViewById(R.id.menu).performClick();
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void aChoiceOpenedWithoutASelectionTakesTaps() {
		// With no selection given, taps on rows 2 and then 4 leave 4 as the data extra.
		Intent intent = new Intent().putExtra("type", 10);
		Activity screen = Robolectric.buildActivity(CaptureChoose.class, intent).setup().get();
		assertEquals(4, choose(screen, R.id.capture_choose_list, 2, 4).getIntExtra("data", -1));
	}

	@Test
	public void aPreselectedSixthCategoryGivesWayToTheSeventh() {
		// When the screen starts with category_10 already chosen, a tap on row 6 must return
		// category_11.
		String sixth = RuntimeEnvironment.getApplication().getString(R.string.category_10);
		Intent intent = new Intent().putExtra("category", sixth);
		Activity screen = Robolectric.buildActivity(CaptureCategory.class, intent).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.category_11),
				choose(screen, R.id.capture_category_list, 6).getStringExtra("category"));
	}
}
