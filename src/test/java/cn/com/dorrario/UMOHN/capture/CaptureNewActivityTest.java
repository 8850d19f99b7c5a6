/*
 * Exercises the new-capture screen: taking a photo, recording voice, choosing a category, getting
 * a position and submitting to the test server. Helpers play the user's part, answering the camera
 * intent with a real rotated JPEG and holding the record tile with touch events. Tests then read
 * back grids, toasts, preferences and the server's stored dossier. The photo and voice grids end
 * with an add tile, so one entry gives a count of 2 and an emptied grid a count of 1.
 */
package cn.com.dorrario.UMOHN.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureNewActivityTest {

	/**
	 * Each test sets this before calling any helper, and every helper acts on this screen.
	 */
	private CaptureNewActivity mActivity;

	private void submit() {
		mActivity.findViewById(R.id.capture_new_submit).performClick();
	}

	private GridView grid(int id) {
		return (GridView) mActivity.findViewById(id);
	}

	/** Taps the photo tile and answers the camera with a 40x20 JPEG tagged "rotate 90". */
	private void takePhoto() throws Exception {
		GridView photos = grid(R.id.photo_grid);
		// The last tile is the add tile, and tapping it launches the camera.
		photos.getAdapter().getView(photos.getCount() - 1, null, photos).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(mActivity).getNextStartedActivityForResult();
		// The same start is also queued as a plain started activity. Draining it keeps later
		// peekNextStartedActivity checks from seeing the camera instead of the next screen.
		shadowOf(mActivity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen names the file it wants through EXTRA_OUTPUT and reads it from there, so the
		// photo is written to that path and the result carries null data.
		String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(path);
		// Tagging the 40x20 image as rotated 90 degrees lets a test check that the screen turns it
		// to 20x40.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		shadowOf(mActivity).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** Holds the record tile for a little over a second. */
	private void recordVoice() throws Exception {
		GridView voices = grid(R.id.audio_grid);
		View tile = voices.getAdapter().getView(voices.getCount() - 1, null, voices);
		// The finger is held past one second, both in real time and on the main looper, and
		// ACTION_UP is stamped 1100 ms after ACTION_DOWN.
		long t = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Taps the first category of the first page. */
	private void chooseCategory() {
		// The pager's first child is the GridView of page 0.
		GridView page = (GridView) ((ViewPager) mActivity.findViewById(R.id.category_viewpager)).getChildAt(0);
		page.getAdapter().getView(0, null, page).findViewById(R.id.category_title).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void reportWithPhotoVoiceCategoryAndPositionOpensHistory() throws Exception {
		String user = CaptureTests.login();
		// Location permission plus the simulated GPS fix below let the submit pass its position
		// check, which the second test leaves failing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		mActivity = UMOTestServer.openFromMenu(R.id.newmenu_capture, CaptureNewActivity.class);
		takePhoto();
		LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.19);
		fix.setLongitude(112.98);
		shadowOf(lm).simulateLocation(fix);
		recordVoice();
		chooseCategory();
		assertEquals(2, grid(R.id.photo_grid).getCount());
		assertEquals(2, grid(R.id.audio_grid).getCount());

		// The camera's 40x20 JPEG was turned by its EXIF tag (90 degrees).
		Bitmap thumbnail = ((ImageItem) grid(R.id.photo_grid).getAdapter().getItem(0)).getSource();
		assertEquals(20, thumbnail.getWidth());
		assertEquals(40, thumbnail.getHeight());

		submit();
		// Submitting sends the upload, and the test polls until the screen starts its next
		// activity.
		CaptureTests.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(mActivity).peekNextStartedActivity() != null;
			}
		});
		assertEquals(CaptureNewHistory.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals(text(R.string.setting_feedback_submit_success), toast());
		SharedPreferences prefs = mActivity.getSharedPreferences("umo_preferences", Context.MODE_PRIVATE);
		// After a successful upload both flags are set, and the grids drop back to just their add
		// tiles.
		assertTrue(prefs.getBoolean("hasNews", false));
		assertTrue(prefs.getBoolean("afterCommit", false));
		assertEquals(1, grid(R.id.photo_grid).getCount());
		assertEquals(1, grid(R.id.audio_grid).getCount());

		JSONObject stored = null;
		JSONArray dossiers = UMOServer.records("dossiers");
		// The loop keeps the last dossier in the array with this user's name, and the assertions
		// below fail if none matches.
		for (int i = 0; i < dossiers.length(); i++) {
			if (user.equals(dossiers.getJSONObject(i).optString("userName"))) {
				stored = dossiers.getJSONObject(i);
			}
		}
		assertEquals(5, stored.getInt("dossierType"));
		assertEquals(28.19, stored.getDouble("latitude"), 1e-9);
		assertEquals(1, stored.getJSONArray("images").length());
		assertEquals(1, stored.getJSONArray("voices").length());
		// The fresh user holds exactly the 5 points earned by this one upload.
		assertEquals(5, UMOServer.users().getJSONObject(user).getInt("points"));
	}

	@Test
	public void submitChecksLoginPhotoMessageCategoryThenPosition() throws Exception {
		CaptureTests.login();
		// Logging in and then clearing the stored login leaves the user on the server but not in
		// the app, so the first submit must open the login screen.
		UMOUtil.clearLoginInformation(RuntimeEnvironment.getApplication());
		mActivity = UMOTestServer.openFromMenu(R.id.newmenu_capture, CaptureNewActivity.class);
		submit();
		ShadowActivity.IntentForResult login = shadowOf(mActivity).getNextStartedActivityForResult();
		shadowOf(mActivity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login screen is started for a result with request code 1027.
		assertEquals(1027, login.requestCode);

		CaptureTests.login();
		// From here each submit fails on the first missing item, in order: photo, message,
		// category, then position. Supplying each item moves the toast on to the next.
		submit();
		assertEquals(text(R.string.alert_take_photo), toast());
		takePhoto();
		submit();
		assertEquals(text(R.string.alert_take_msg), toast());
		mActivity.findViewById(R.id.word_text).performClick();
		((EditText) mActivity.findViewById(R.id.audio_content)).setText("井盖缺失");
		// The counter reads 126 once the four characters are typed.
		assertEquals("126", ((TextView) mActivity.findViewById(R.id.word_limit)).getText().toString());
		submit();
		assertEquals(text(R.string.alert_choose_category), toast());
		chooseCategory();
		submit();
		// Without a location fix the submit stops before sending: the loading dialog is not
		// showing and no screen is started.
		assertEquals(text(R.string.alert_cannot_submit), toast());
		assertFalse(mActivity.getmLoadingDialog().isShowing());
		assertEquals(null, shadowOf(mActivity).peekNextStartedActivity());
	}

	@Test
	public void aRecordingEndedByTheRecorderIsListedOnceWhenTheFingerLifts() throws Exception {
		CaptureTests.login();
		mActivity = UMOTestServer.openFromMenu(R.id.newmenu_capture, CaptureNewActivity.class);
		GridView voices = grid(R.id.audio_grid);
		View tile = voices.getAdapter().getView(voices.getCount() - 1, null, voices);
		long t = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// the recorder reports an error a second in; the finger lifts after it
		MediaRecorder recorder = ReflectionHelpers.getField(mActivity, "mediaRecorder");
		shadowOf(recorder).getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		shadowOf(Looper.getMainLooper()).idle();
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 0, 0, 0));
		// One recording plus the add tile makes 2: the recorder error and the later ACTION_UP
		// together list the clip once, not twice.
		assertEquals(2, voices.getCount());
	}

	@Test
	public void anUnreadableRecordingIsNotPlayed() throws Exception {
		CaptureTests.login();
		mActivity = UMOTestServer.openFromMenu(R.id.newmenu_capture, CaptureNewActivity.class);
		recordVoice();
		GridView voices = grid(R.id.audio_grid);
		String path = ((VoiceDossier) voices.getAdapter().getItem(0)).getPath();
		// Setting the data source for this path will throw. The create listener makes any call
		// made in an invalid player state fail the test.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			}
		});
		View clip = voices.getAdapter().getView(0, null, voices);
		clip.performClick();
		// After the tap, the clip's length label keeps its white colour.
		assertEquals(Color.WHITE, ((TextView) clip.findViewById(R.id.audio_length)).getCurrentTextColor());
	}

	@Test
	public void lastCategoryPageHoldsTheLastCategories() throws Exception {
		mActivity = UMOTestServer.openFromMenu(R.id.newmenu_capture, CaptureNewActivity.class);
		// 8 categories at 2 a page (density 1): 4 pages, the next arrow hides on the fourth
		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.category_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		assertEquals(View.GONE, mActivity.findViewById(R.id.category_next).getVisibility());
	}
}
