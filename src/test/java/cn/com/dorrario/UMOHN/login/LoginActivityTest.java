/*
 * Drives the login, register and forgotten-password screens under Robolectric against
 * UMOTestServer. Each test checks three kinds of result: the "umo_preferences" store, the
 * in-memory login and points singletons, and the latest toast. Before every test, setUp starts the
 * server and clears any saved login, so no token from an earlier test leaks in. The helpers open
 * the login screen, fill in and submit the form, and read or wait for toasts. Server replies
 * arrive asynchronously, so any check that depends on a reply goes through UMOTestServer.waitFor.
 */
package cn.com.dorrario.UMOHN.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.LoginInformation;
import cn.com.dorrario.UMOHN.common.PointsInformation;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.newmenu.NewMenuActivity;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The same preferences file the app writes its login into; the tests only read it.
	 */
	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
		// Clearing runs every time so each test starts logged out; the wrong-password test relies
		// on this when it asserts that no token is stored.
		UMOUtil.clearLoginInformation(RuntimeEnvironment.getApplication());
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("umo_preferences", Context.MODE_PRIVATE);
	}

	/** Opens the login screen as the personal centre's "登录/注册" row does. */
	private LoginActivity open() {
		// The "isLogin" extra set to true is how these tests reach the login screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isLogin", true);
		// setup() takes the activity through create, start and resume, so its views exist before
		// any findViewById.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Fills both fields and then clicks; the empty and invalid cases are refused inside the click
	 * itself, so their toast can be read right after this returns.
	 */
	private static void type(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.login_username_edittext)).setText(name);
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	private static String toast() {
		// Only the newest toast is kept, so read it after the action whose message you expect.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Compares the exact text on each poll; this is for toasts caused by a server reply that is
	 * not yet in.
	 */
	private static boolean waitForToast(final String text) throws Exception {
		return UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	@Test
	public void loginSavesTokenLoadsPointsAndGoesToMenu() throws Exception {
		// Starts from 0 so the later value of 3 can only have come from the login reply.
		PointsInformation.getInstance().setQuizPoints(0);
		final LoginActivity login = open();
		type(login, "test", "123456");
		// A successful login finishes the login screen, so finishing is the signal that the reply
		// has been handled.
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		}));
		// Only the SHA1 digest of the typed password is stored, not the text itself.
		assertEquals(UMOUtil.encode("SHA1", "123456"), mPrefs.getString("password", null));
		assertEquals("test", mPrefs.getString("username", null));
		// The token in the store and the one in the singleton must be the same value.
		assertEquals(mPrefs.getString("token", null), LoginInformation.getInstance().getmToken());
		assertEquals("test", LoginInformation.getInstance().getmUserName());
		assertEquals(3, PointsInformation.getInstance().getQuizPoints());
		assertEquals(login.getString(R.string.login_success), toast());
		assertEquals(NewMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void emptyAndInvalidFieldsAreRefusedWithoutRequest() {
		LoginActivity login = open();
		// Each row holds a name, a password and the label shown if its assertion fails. For
		// example, "t!" is refused as a name and the five-character "12345" is refused as a
		// password, while "test"/"123456" passes elsewhere.
		String[][] cases = { { "", "123456", "username_empty" }, { "test", "", "password_empty" },
				{ "t!", "123456", "username_invalid" }, { "test", "12345", "password_invalid" } };
		// Matched to the rows of cases by index.
		int[] toasts = { R.string.username_empty, R.string.password_empty, R.string.username_invalid,
				R.string.password_invalid };
		for (int i = 0; i < cases.length; i++) {
			type(login, cases[i][0], cases[i][1]);
			assertEquals(cases[i][2], login.getString(toasts[i]), toast());
			// The loading dialog stays hidden, which shows that no request was sent for a refused
			// form.
			assertFalse(login.getmLoadingDialog().isShowing());
		}
	}

	@Test
	public void wrongPasswordShowsTheServerCodesToastAndSavesNothing() throws Exception {
		LoginActivity login = open();
		type(login, "test", "654321");
		// The wrong password is rejected by the server, and the screen turns the server's code
		// into this string.
		assertTrue(waitForToast(login.getString(R.string.passwd_is_illegal)));
		assertNull(mPrefs.getString("token", null));
	}

	@Test
	public void forgetLinkShowsAgainWhenKeyboardCloses() {
		LoginActivity login = open();
		LoginRelativeLayout layout = (LoginRelativeLayout) login.findViewById(R.id.login_layout);
		View forget = login.findViewById(R.id.login_forgetpassword);
		// The heights alternate so the layout sees the keyboard open (800 to 400) and close (400
		// to 800) twice. The loop starts at 1 so that each call passes the previous height as the
		// old height.
		int[] heights = { 800, 400, 800, 400, 800 };
		for (int i = 1; i < heights.length; i++) {
			layout.onSizeChanged(480, heights[i], 480, heights[i - 1]);
			// The layout's reaction is run through the main looper, so it is idled after every
			// size change.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, forget.getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_register).getVisibility());
		// A third shrink must hide the link again, proving the toggle works on every change and
		// not just the first.
		layout.onSizeChanged(480, 400, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, forget.getVisibility());
	}

	@Test
	public void registerCreatesUserLogsInAndClosesLogin() throws Exception {
		final LoginActivity login = open();
		login.findViewById(R.id.login_register).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		// The register screen is built from the very intent the login screen started.
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		EditText name = (EditText) register.findViewById(R.id.register_username_edittext);
		name.setText("newcomer");
		// Leaving the name field starts the availability check; the check image appears only once
		// the name is known to be free.
		register.onFocusChange(name, false);
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return register.findViewById(R.id.register_username_checkimage).getVisibility() == View.VISIBLE;
			}
		}));
		((EditText) register.findViewById(R.id.register_password_edittext)).setText("abcdef");
		((EditText) register.findViewById(R.id.register_confirmpassword_edittext)).setText("abcdef");
		((EditText) register.findViewById(R.id.register_telephone_edittext)).setText("13911112222");
		register.findViewById(R.id.register_register_button).performClick();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return register.isFinishing();
			}
		}));
		// A successful registration also finishes the login screen that opened it.
		assertTrue(login.isFinishing());
		// The server's user table now holds the new name, the SHA1 of the password and the phone
		// number.
		JSONObject user = UMOServer.users().getJSONObject("newcomer");
		assertEquals(UMOUtil.encode("SHA1", "abcdef"), user.getString("passwd"));
		assertEquals("13911112222", user.getString("phoneNum"));
		// Registration logs the new user in as well, so its name is saved.
		assertEquals("newcomer", mPrefs.getString("username", null));
		assertEquals(login.getString(R.string.register_success), toast());
	}

	@Test
	public void registerRefusesTakenNameAndMismatchedConfirmation() throws Exception {
		// Built without an intent, because only the register screen is under test; "test" is a
		// user the server already has.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText name = (EditText) register.findViewById(R.id.register_username_edittext);
		name.setText("test");
		register.onFocusChange(name, false);
		assertTrue(waitForToast(register.getString(R.string.username_exit)));
		((EditText) register.findViewById(R.id.register_password_edittext)).setText("abcdef");
		((EditText) register.findViewById(R.id.register_confirmpassword_edittext)).setText("abcdeg");
		((EditText) register.findViewById(R.id.register_telephone_edittext)).setText("13911113333");
		// A confirmation that does not match is refused on the spot, so the toast is read without
		// waiting.
		register.findViewById(R.id.register_register_button).performClick();
		assertEquals(register.getString(R.string.password_different), toast());
		((EditText) register.findViewById(R.id.register_confirmpassword_edittext)).setText("abcdef");
		register.findViewById(R.id.register_register_button).performClick();
		// The submit is still sent once the fields match, even though the name check failed, and
		// the server then refuses the existing name.
		assertTrue(waitForToast(register.getString(R.string.user_is_exist)));
	}

	@Test
	public void forgottenPasswordIsSentAndClearsThePasswordField() throws Exception {
		// Puts a user with a known phone number straight into the server's table.
		UMOServer.users().put("forgetful", new JSONObject().put("passwd", "x").put("phoneNum", "13922223333"));
		LoginActivity login = open();
		EditText password = (EditText) login.findViewById(R.id.login_password_edittext);
		password.setText("secret");
		login.findViewById(R.id.login_forgetpassword).performClick();
		// The forgot screen is started for a result; this request intent is reused when the result
		// is handed back.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());
		final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup()
				.get();
		((EditText) forget.findViewById(R.id.login_telephoneedittext)).setText("13900000000");
		forget.findViewById(R.id.find_ok_button).performClick();
		assertTrue(waitForToast(forget.getString(R.string.telephone_is_not_register)));
		((EditText) forget.findViewById(R.id.login_telephoneedittext)).setText("13922223333");
		forget.findViewById(R.id.find_ok_button).performClick();
		assertTrue(UMOTestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return forget.isFinishing();
			}
		}));
		// The test expects this screen to finish with result code 0.
		assertEquals(0, shadowOf(forget).getResultCode());
		assertEquals(forget.getString(R.string.login_findinformation_success), toast());
		// Delivers the forgot screen's result to the login screen by hand; handling it must empty
		// the password field.
		shadowOf(login).receiveResult(intent, 0, shadowOf(forget).getResultIntent());
		assertEquals("", password.getText().toString());
	}
}
