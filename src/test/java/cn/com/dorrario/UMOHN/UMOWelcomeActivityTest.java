/*
 * Drives the splash screen against the local test server and checks where it leads: the guide on a
 * first run, the new menu on later runs, a background login and rule-points load, a version check,
 * and the news service that fills the menu badges. Each test starts the server in setUp and reads
 * the "umo_preferences" file, whose "isFirstIn", "checkTime", "lastRefreshTime" and "messageCount"
 * keys the screens write. splash() builds the welcome activity, advances the main looper so its
 * delayed start fires, and returns the intent it started. Background work is awaited by polling a
 * condition through UMOTestServer.waitFor.
 */
package cn.com.dorrario.UMOHN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import cn.com.dorrario.UMOHN.common.PointsInformation;
import cn.com.dorrario.UMOHN.newmenu.NewMenuActivity;
import cn.com.dorrario.UMOHN.newmenu.NewsService;
import cn.com.dorrario.UMOHN.server.UMOServer;
import com.jauker.widget.BadgeView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class UMOWelcomeActivityTest {

	/**
	 * The preferences file the app itself writes; tests put "isFirstIn" to false here to take the
	 * later-run path.
	 */
	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		// Started before every test so each splash request has the local server to answer it.
		UMOTestServer.start();
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("umo_preferences", Context.MODE_PRIVATE);
	}

	private Intent splash() {
		UMOWelcomeActivity welcome = Robolectric.buildActivity(UMOWelcomeActivity.class).setup().get();
		// Robolectric's main looper only runs posted callbacks when advanced, so idling it for 3
		// seconds runs anything the welcome screen scheduled within that time, such as starting
		// the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsGuideThenMenu() throws Exception {
		// Fresh preferences have no "isFirstIn", so the default of true applies and the guide is
		// expected.
		Intent guide = splash();
		assertEquals(UMOGuideActivity.class.getName(), guide.getComponent().getClassName());
		UMOGuideActivity activity = Robolectric.buildActivity(UMOGuideActivity.class, guide).setup().get();
		// The guide's control must both open the menu and store "isFirstIn" as false, which the
		// last assertion reads back.
		activity.findViewById(R.id.guide_control).performClick();
		assertEquals(NewMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
		assertFalse(mPrefs.getBoolean("isFirstIn", true));
	}

	/** How many logins of this user the server holds: one token each. */
	private static int logins(String user) throws Exception {
		// TOKENS is a private static map, read by reflection; its values are user names, so
		// counting equal values gives that user's logins, e.g. {t1:"test", t2:"test"} gives 2.
		Field tokens = UMOServer.class.getDeclaredField("TOKENS");
		tokens.setAccessible(true);
		return Collections.frequency(((Map<?, ?>) tokens.get(null)).values(), user);
	}

	@Test
	public void laterRunWithStoredLoginLogsInLoadsRulePointsAndOpensMenu() throws Exception {
		UMOTestServer.logIn("test", "123456");
		mPrefs.edit().putBoolean("isFirstIn", false).commit();
		// Taken after the explicit logIn, so the wait below passes only when the splash made
		// exactly one more login.
		final int logins = logins("test");
		// Reset to 0 so that reaching 3 can only come from the rules this run loads.
		PointsInformation.getInstance().setQuizPoints(0);
		Intent menu = splash();
		assertEquals(NewMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Both must hold in the same poll: the rule points are loaded and exactly one new
				// token exists for the user.
				return PointsInformation.getInstance().getQuizPoints() == 3 && logins("test") == logins + 1;
			}
		}));
	}

	@Test
	public void menuBadgesShowServerCounts() throws Exception {
		mPrefs.edit().putBoolean("isFirstIn", false).commit();
		// logging in again from the personal centre opens a second menu over the first
		Robolectric.buildActivity(NewMenuActivity.class).setup().pause();
		final NewMenuActivity menu = Robolectric.buildActivity(NewMenuActivity.class).setup().get();
		// Robolectric only records started services, so the test builds NewsService from that
		// intent and runs its start command itself.
		Intent service = shadowOf(menu).getNextStartedService();
		assertEquals(NewsService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(NewsService.class, service).create().startCommand(0, 1);
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// "lastRefreshTime" is written when the news request completes, so it serves as
				// the done signal.
				return mPrefs.getString("lastRefreshTime", null) != null;
			}
		}));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast carries the newest count; the default of 0 would fail the check below
		// if the extra were missing.
		int messageCount = sent.get(sent.size() - 1).getIntExtra("messageCount", 0);
		assertTrue(messageCount > 0);
		assertEquals(messageCount, mPrefs.getInt("messageCount", -1));
		ViewGroup tile = (ViewGroup) menu.findViewById(R.id.newmenu_message).getParent();
		// The badge is expected as the second child of the message tile's parent.
		BadgeView badge = (BadgeView) tile.getChildAt(1);
		assertEquals(String.valueOf(messageCount), badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void serverVersionWithTwoDigitPartIsNewer() throws Exception {
		JSONObject version = UMOServer.data("version");
		String current = version.getString("android_version");
		// Parts compare as numbers, so 1.10 beats 1.9 because 10 > 9; a plain string compare would
		// put "1.10" before "1.9".
		UMOApplication.appVersion = "1.9";
		UMOApplication.needUpdate = false;
		version.put("android_version", "1.10");
		// The server's version object and UMOApplication's fields are static and shared with other
		// tests, so finally restores both.
		try {
			splash();
			assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return UMOApplication.needUpdate;
				}
			}));
			assertEquals("1.10", UMOApplication.newVersion);
		} finally {
			version.put("android_version", current);
			UMOApplication.needUpdate = false;
		}
	}

	@Test
	public void laterRunChecksVersionWhenNoCheckWasSaved() throws Exception {
		// the first run's check failed, so no checkTime was stored
		mPrefs.edit().putBoolean("isFirstIn", false).commit();
		splash();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getLong defaults to 0, so any stored check time passes.
				return mPrefs.getLong("checkTime", 0) > 0;
			}
		}));
	}

	@Test
	public void stoppedNewsServiceEndsItsHourlyTimer() throws Exception {
		// Threads alive before the service starts are left out, so only the new "Timer-" thread,
		// the name java.util.Timer gives its threads, is counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<NewsService> service = Robolectric.buildService(NewsService.class).create()
				.startCommand(0, 1);
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		assertEquals(1, timers.size());
		service.destroy();
		Thread timer = timers.iterator().next();
		// Waits up to two seconds for the timer thread to end after the service is destroyed.
		timer.join(2000);
		assertFalse(timer.isAlive());
	}
}
