/*
 * A Robolectric test that walks the launch path. It builds the welcome screen, then up to three
 * times advances time, follows the next started activity, starts the services that screen asked
 * for, lets replies settle and records the screen. show prints a screen's visible texts and draws
 * it at 480 by 800 into a PNG named after the activity.
 */
package cn.com.dorrario.UMOHN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would: the server replacement, then the launcher; prints each screen
 * it reaches and writes its picture under target/start/. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		UMOTestServer.start();
		Activity activity = Robolectric.buildActivity(UMOWelcomeActivity.class).setup().get();
		show(activity);
		for (int i = 0; i < 3; i++) {
			// Four seconds of looper time let the current screen's delayed starts fire; if nothing
			// was started, the walk ends.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
			Intent service;
			// Robolectric only records startService calls, so each queued service is built here
			// and given one start command.
			while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
						service).create().startCommand(0, 1);
			}
			// About two seconds of real time, idling in between, so that replies from background
			// threads reach the main looper before the picture.
			for (int j = 0; j < 40; j++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			show(activity);
			View guideControl = activity.findViewById(R.id.guide_control);
			// A screen with a guide control gets a tap on it, so the next round can catch whatever
			// that tap starts.
			if (guideControl != null) {
				guideControl.performClick();
			}
		}
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":" + texts);
		// Exact specs fix the picture at 480 by 800; each activity class gets one file, so a
		// repeated class overwrites its picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collect(View view, StringBuilder texts) {
		// An INVISIBLE or GONE view hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
