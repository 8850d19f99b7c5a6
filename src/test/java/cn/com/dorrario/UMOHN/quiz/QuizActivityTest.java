/*
 * Exercises the weekly quiz screen under Robolectric against the in-process test server started in
 * setUp. Each test creates a points user and opens the quiz through the menu with open(). It then
 * reads the week's segments, the question text and the answer dialogs, and checks the user's
 * points and answer records on the server. segment and badged see through the optional FrameLayout
 * wrapper around each day's segment. seedQuiz takes expected texts from the same seed records the
 * screen shows.
 */
package cn.com.dorrario.UMOHN.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.bonus.PointsTestUser;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.util.Calendar;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

	/** Days of this week so far: Monday 1 .. Sunday 7. */
	private static final int TODAY = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;

	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
	}

	/** Opens the quiz from the menu and waits for the day's options. */
	private static QuizActivity open() throws Exception {
		// The options fill in only after the server reply, so open polls until the list has
		// children; returning at once would let later reads see an empty screen.
		final QuizActivity activity = UMOTestServer.openFromMenu(R.id.newmenu_quiz, QuizActivity.class);
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) activity.findViewById(R.id.quiz_options)).getChildCount() > 0;
			}
		}));
		return activity;
	}

	/** The day's segment, wrapped with its badge once it got one. */
	private static View segment(QuizActivity activity, int day) {
		View child = ((ViewGroup) activity.findViewById(R.id.segmentBar)).getChildAt(day);
		// Once a day gets a badge, its segment sits as child 0 of a FrameLayout with the badge as
		// child 1, so the bare segment is returned either way.
		return child instanceof FrameLayout ? ((FrameLayout) child).getChildAt(0) : child;
	}

	private static boolean badged(QuizActivity activity, int day) {
		View child = ((ViewGroup) activity.findViewById(R.id.segmentBar)).getChildAt(day);
		// An unwrapped segment counts as unbadged; a wrapped one counts only while its badge view
		// is visible.
		return child instanceof FrameLayout && ((FrameLayout) child).getChildAt(1).getVisibility() == View.VISIBLE;
	}

	private static String text(QuizActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONObject seedQuiz(int day) throws Exception {
		JSONArray quizzes = UMOServer.records("quizzes");
		for (int i = 0; i < quizzes.length(); i++) {
			// Returns the first seeded quiz for the weekday (Monday 1), or null if none, so a
			// later record with the same day is never picked.
			if (quizzes.getJSONObject(i).getInt("day") == day) {
				return quizzes.getJSONObject(i);
			}
		}
		return null;
	}

	private static void waitForPoints(final String user, final int points) throws Exception {
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return PointsTestUser.points(user) == points;
			}
		}));
	}

	@Test
	public void quizTileShowsThisWeekWithBadgesOnUnansweredDays() throws Exception {
		PointsTestUser.create(0);
		final QuizActivity activity = open();
		for (int day = 0; day < 7; day++) {
			// TODAY maps Calendar's Sunday 1 .. Saturday 7 to Monday 1 .. Sunday 7: Monday gives
			// (2 + 5) % 7 + 1 = 1 and Sunday (1 + 5) % 7 + 1 = 7. Index day shows weekday day + 1,
			// so on a Wednesday (TODAY 3) indices 0 to 2 are enabled and badged and 3 to 6 are
			// neither.
			assertEquals(day < TODAY, segment(activity, day).isEnabled());
			assertEquals(day < TODAY, badged(activity, day));
		}
		assertEquals(seedQuiz(TODAY).getString("questionBody"), text(activity, R.id.tv_quiz_content));
		// The loading dialog closes once the screen's images are loaded.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !activity.getmLoadingDialog().isShowing();
			}
		}));
	}

	@Test
	public void rightAnswerEarnsQuizPointsOnce() throws Exception {
		String user = PointsTestUser.create(0);
		QuizActivity activity = open();
		// Index 0 is Monday, enabled on any weekday since TODAY is at least 1.
		segment(activity, 0).performClick();
		assertEquals(seedQuiz(1).getString("questionBody"), text(activity, R.id.tv_quiz_content));
		activity.findViewById(R.id.option_B).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("回答正确", shadowOf(dialog).getTitle().toString());
		// The badge is checked before the points are awaited, so it has to clear when the answer
		// is given, not when the server confirms it.
		assertFalse(badged(activity, 0));
		waitForPoints(user, 3);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button posted, after which the exposition text
		// is in place.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(seedQuiz(1).getString("answerExposition"), text(activity, R.id.answer_content));

		// A fresh screen must reflect the stored answer: no badge, the exposition shown at once,
		// and still 3 points, so an answered quiz is never rewarded twice.
		QuizActivity again = open();
		assertFalse(badged(again, 0));
		segment(again, 0).performClick();
		assertEquals(seedQuiz(1).getString("answerExposition"), text(again, R.id.answer_content));
		assertEquals(3, PointsTestUser.points(user));
	}

	@Test
	public void wrongAnswerNamesTheRightOptionAndEarnsNothing() throws Exception {
		final String user = PointsTestUser.create(1);
		QuizActivity activity = open();
		segment(activity, 0).performClick();
		activity.findViewById(R.id.option_A).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("回答错误", shadowOf(dialog).getTitle().toString());
		assertEquals("很遗憾，正确答案是：B", shadowOf(dialog).getMessage().toString());
		final JSONArray answers = UMOServer.records("quizanswers");
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The poll rereads the same array object and relies on records returning the
				// server's live array, as the append in the next test does; it also checks that
				// the newest record is this user's.
				return answers.length() > 0 && user.equals(answers.optJSONObject(answers.length() - 1).optString("userName"));
			}
		}));
		// Points are read only after the answer record exists, so any change from this answer
		// would already show.
		assertEquals(5, PointsTestUser.points(user));
	}

	@Test
	public void quizWithoutAnswerPictureLeavesTheQuizzesReadBeforeIt() throws Exception {
		PointsTestUser.create(0);
		JSONArray quizzes = UMOServer.records("quizzes");
		// a second Monday quiz, listed right after the first
		JSONObject extra = new JSONObject(seedQuiz(1).toString()).put("id", 199);
		// The copy keeps day 1 but lacks answerContent, and seedQuiz(1) still returns the original
		// because it comes first.
		extra.remove("answerContent");
		quizzes.put(extra);
		try {
			QuizActivity activity = open();
			assertEquals(seedQuiz(1).getString("questionBody"), text(activity, R.id.tv_quiz_content));
			assertFalse(segment(activity, 1).isEnabled());
		} finally {
			// The quizzes array is shared server state, so the copy is removed even when an
			// assertion fails.
			quizzes.remove(quizzes.length() - 1);
		}
	}

	@Test
	public void expiredLoginSendsToLogin() throws Exception {
		UMOUtil.saveLoginInformation(RuntimeEnvironment.getApplication(), "stale", "test", "x");
		final QuizActivity activity = Robolectric.buildActivity(QuizActivity.class).setup().get();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Nothing is opened by hand: with the stale saved login the screen itself must
				// start the login screen, which can follow a server reply, hence the wait.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		}));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isLogin", false));
	}
}
