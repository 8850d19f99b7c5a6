/*
 * Runs the photo report form through a whole report: a camera shot written to the requested path,
 * a location fix, and a category picked on the chooser screen. It then submits while the server is
 * held, cancels the loading dialog, and checks that no toast ever appears. The two tab shadows are
 * registered in the Config so the form's tab host builds its tabs.
 */
package cn.com.dorrario.UMOHN.capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CapturePhotoTest.PhoneTabHost.class, CapturePhotoTest.PhoneTabSpec.class })
public class CapturePhotoTest {

	/** The tab host as a phone runs it (Robolectric's own keeps no tab views), so the form's tabs are built. */
	@Implements(TabHost.class)
	public static class PhoneTabHost extends ShadowViewGroup {
	}

	// With no methods shadowed, tab spec calls run the framework's own code, to match
	// PhoneTabHost.
	@Implements(TabHost.TabSpec.class)
	public static class PhoneTabSpec {
	}

	@Test
	public void cancellingTheLoadingDialogDropsTheUpload() throws Exception {
		CaptureTests.login();
		// Location permissions are granted up front so the form may ask for location updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The form is the fragment tagged with the capture_photo string.
		View form = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.capture_photo))
				.getView();

		// a photo, then a position
		form.findViewById(R.id.down).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// The camera start is also drained from the plain started-activity queue, so the next read
		// returns the chooser and not this intent.
		shadowOf(activity).getNextStartedActivity();
		// The MediaScanner provider answers with a file Uri, so the output extra's path is a plain
		// file the test can write.
		String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The JPEG gets an explicit orientation tag so the form reads real EXIF data from the
		// file.
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_NORMAL);
		exif.saveAttributes();
		// The data intent is null, so the form has to take the photo from the path it asked the
		// camera to use.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.19);
		fix.setLongitude(112.98);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		// the first category
		ListView rows = (ListView) form.findViewById(R.id.photo_category_voice);
		// Row 0 of the category list opens the category chooser for a result.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult choice = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).getNextStartedActivity();
		Activity category = Robolectric.buildActivity(CaptureCategory.class, choice.intent).setup().get();
		ListView categories = (ListView) category.findViewById(R.id.capture_category_list);
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		category.findViewById(R.id.menu).performClick();
		// The chooser's result intent is handed back as result code 1025; Robolectric finds the
		// request by matching choice.intent.
		shadowOf(activity).receiveResult(choice.intent, 1025, shadowOf(category).getResultIntent());

		// the server is kept busy while the user cancels
		synchronized (UMOServer.class) {
			form.findViewById(R.id.capture_submit).performClick();
			activity.getmLoadingDialog().cancel();
			// The cancel is processed on the main looper while the lock is still held, so it is
			// handled before any server reply can arrive.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 40 rounds of 25 ms, about one second, each idling the main looper so that any late
		// reply's callback gets to run.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// No toast means the cancelled upload reported neither success nor failure.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
