/*
 * Tests the video recording screen under DeviceRecorder, where prepare opens the output file and
 * stop fails on a recording that never started or is under 100 ms. Each test gets a newly built
 * screen on mounted storage. The tests tap record, idle the main looper and tap back, then read
 * the screen's result path and on-screen texts.
 */
package cn.com.dorrario.UMOHN.capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureTests.DeviceRecorder.class)
public class VideoRecorderTest {

	private VideoRecorder mScreen;

	@Before
	public void open() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mScreen = Robolectric.buildActivity(VideoRecorder.class).setup().get();
	}

	private void tapRecord() {
		mScreen.findViewById(R.id.video_recorder).performClick();
	}

	/** Taps the back button and gives the path the screen returns. */
	private String back() {
		mScreen.findViewById(R.id.menu).performClick();
		// The path comes from the videoPath extra of the result intent, and "noimg" means no
		// video.
		return shadowOf(mScreen).getResultIntent().getStringExtra("videoPath");
	}

	private String text(int id) {
		return ((TextView) mScreen.findViewById(id)).getText().toString();
	}

	@Test
	public void backRightAfterStartingReturnsNoVideo() {
		tapRecord();
		// No time passes between start and back, so the recorder's stop fails and no video is
		// returned.
		assertEquals("noimg", back());
	}

	@Test
	public void backWhileRecordingEndsTheCountdown() {
		tapRecord();
		// Two seconds of idling let the countdown text change before it is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		String shown = text(R.id.video_rec_time);
		// Even after two seconds of recording, back gives "noimg".
		assertEquals("noimg", back());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Three more seconds leave the text as it was, which shows the countdown stopped at back.
		assertEquals(shown, text(R.id.video_rec_time));
	}

	@Test
	public void aRecorderThatCannotOpenItsFileLeavesTheButtonReadyToStart() throws Exception {
		// a file stands where the videos' folder belongs
		File videos = new File(Environment.getExternalStorageDirectory(), "UMO/Cache/Capture/VIDEOS");
		videos.getParentFile().mkdirs();
		// Because a plain file holds the folder's path, the folder cannot be made and
		// DeviceRecorder's prepare fails to open its output.
		videos.createNewFile();
		tapRecord();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		tapRecord();
		// After the failed start, the second tap leaves the tip asking the user to press to start
		// recording.
		assertEquals(mScreen.getString(R.string.press_start_record), text(R.id.video_recorder_tip));
		assertEquals("noimg", back());
	}
}
