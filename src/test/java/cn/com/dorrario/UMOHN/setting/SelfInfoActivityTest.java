/*
 * Tests the personal centre, reached from the settings list, and the screens it opens: change
 * name, phone or password, feedback, the update check and cache clearing. setUp adds a new user
 * with a hashed password to the test server and logs in as that user, so each test edits its own
 * record. open() goes through SettingActivity's first row, and rows of the bind and about lists
 * are Maps read by key. Each child screen is built from the intent its row click started, and
 * server-side effects are checked through UMOServer.
 */
package cn.com.dorrario.UMOHN.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.UpdateService;
import cn.com.dorrario.UMOHN.common.http.UMOURL;
import cn.com.dorrario.UMOHN.server.UMOServer;
import java.io.File;
import java.util.Map;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelfInfoActivityTest {

	/**
	 * The static counter outlives each test, giving names selfinfo1, selfinfo2 and so on and phone
	 * numbers ending in the same count, so no two tests share a server record.
	 */
	private static int sUsers = 0;
	private String mUser;

	/** A user of this test's own on the server, logged in as the login screen does. */
	@Before
	public void setUp() throws Exception {
		UMOTestServer.start();
		mUser = "selfinfo" + (++sUsers);
		// The stored password is the SHA1 hash from UMOUtil.encode, the same form the password
		// test expects after a change.
		String hash = UMOUtil.encode("SHA1", "123456");
		UMOServer.users().put(mUser, new JSONObject().put("passwd", hash).put("realName", "王五").put("idCard", "")
				.put("address", "岳麓区1号").put("phoneNum", "1380000100" + sUsers));
		UMOTestServer.logIn(mUser, "123456");
	}

	/** Opens the personal centre from the settings list's first row. */
	private SelfInfoActivity open() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((ListView) setting.findViewById(R.id.setting_listview)).performItemClick(null, 0, 0);
		// The settings screen only starts the intent; the personal centre is then built from it by
		// hand.
		return Robolectric.buildActivity(SelfInfoActivity.class, shadowOf(setting).getNextStartedActivity()).setup()
				.get();
	}

	@SuppressWarnings("unchecked")
	private static Object row(SelfInfoActivity self, int list, int position, String key) {
		// Both lists hold Map rows; the value under key is returned, or null if the row lacks it.
		return ((Map<String, Object>) ((ListView) self.findViewById(list)).getAdapter().getItem(position)).get(key);
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return UMOTestServer.waitFor(condition);
	}

	private static Callable<Boolean> rowShows(final SelfInfoActivity self, final int position, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(row(self, R.id.setting_selfinfo_bind_listview, position, "content"));
			}
		};
	}

	private static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Intent clickRow(SelfInfoActivity self, int list, int position) {
		((ListView) self.findViewById(list)).performItemClick(null, position, 0);
		// The click passes the position with id 0 and returns the intent it started, which is null
		// when a row starts nothing.
		return shadowOf(self).getNextStartedActivity();
	}

	@Test
	public void profileIsAskedForOnOpen() throws Exception {
		SelfInfoActivity self = open();
		// Row 0, the user name, is there at once; the name, address and phone rows (1, 2 and 4)
		// come from the server reply and are awaited, and row 3 is the password row.
		assertEquals(mUser, row(self, R.id.setting_selfinfo_bind_listview, 0, "content"));
		assertTrue(waitFor(rowShows(self, 1, "王五")));
		assertTrue(waitFor(rowShows(self, 2, "岳麓区1号")));
		assertTrue(waitFor(rowShows(self, 4, "1380000100" + sUsers)));
	}

	@Test
	public void changeRealNameRoundTripReloadsProfile() throws Exception {
		SelfInfoActivity self = open();
		((ListView) self.findViewById(R.id.setting_selfinfo_bind_listview)).performItemClick(null, 1, 0);
		// The real-name row starts ChangeInfoActivity for a result with type 0; the phone row uses
		// type 1.
		Intent intent = shadowOf(self).getNextStartedActivityForResult().intent;
		assertEquals(ChangeInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("type", -1));
		final ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
		((EditText) change.findViewById(R.id.change_short_text)).setText("李四");
		change.findViewById(R.id.change_button).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return change.isFinishing();
			}
		}));
		assertEquals("李四", UMOServer.users().getJSONObject(mUser).getString("realName"));
		// The change screen finishes with code 0; handing that code and its result intent back
		// makes the personal centre load the profile again, which the last wait sees as the new
		// name.
		assertEquals(0, shadowOf(change).getResultCode());
		shadowOf(self).receiveResult(intent, 0, shadowOf(change).getResultIntent());
		assertTrue(waitFor(rowShows(self, 1, "李四")));
	}

	@Test
	public void telephoneTakenByAnotherUserIsRefused() throws Exception {
		SelfInfoActivity self = open();
		Intent intent = clickRow(self, R.id.setting_selfinfo_bind_listview, 4);
		assertEquals(1, intent.getIntExtra("type", -1));
		ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
		((EditText) change.findViewById(R.id.change_short_text)).setText("12345");
		change.findViewById(R.id.change_button).performClick();
		// The short number is refused on the device, so its toast is read without waiting; the
		// second number passes that check and the server refuses it instead.
		assertEquals(change.getString(R.string.telephone_invalid), ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.change_short_text)).setText("13800138000");
		change.findViewById(R.id.change_button).performClick();
		assertTrue(waitFor(toastIs(change.getString(R.string.telephone_exist))));
	}

	@Test
	public void changePasswordChecksOldOneAndKeepsTheNewHash() throws Exception {
		SelfInfoActivity self = open();
		Intent intent = clickRow(self, R.id.setting_selfinfo_bind_listview, 3);
		final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup()
				.get();
		EditText old = (EditText) change.findViewById(R.id.setting_selfinfo_oldpassword_edittext);
		old.setText("000000");
		((EditText) change.findViewById(R.id.setting_selfinfo_newpassword_edittext)).setText("abcdef");
		((EditText) change.findViewById(R.id.setting_selfinfo_confirmpassword_edittext)).setText("abcdef");
		change.findViewById(R.id.setting_selfinfo_changepassword).performClick();
		// The wrong old password is reported only after a server reply, hence the wait.
		assertTrue(waitFor(toastIs(change.getString(R.string.old_passwd_error))));
		old.setText("123456");
		change.findViewById(R.id.setting_selfinfo_changepassword).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return change.isFinishing();
			}
		}));
		// The server record and the umo_preferences password must both hold the SHA1 hash of the
		// new password.
		String hash = UMOUtil.encode("SHA1", "abcdef");
		assertEquals(hash, UMOServer.users().getJSONObject(mUser).getString("passwd"));
		assertEquals(hash, change.getSharedPreferences("umo_preferences", Context.MODE_PRIVATE).getString("password", null));
	}

	@Test
	public void feedbackIsKeptOnTheServer() throws Exception {
		SelfInfoActivity self = open();
		Intent intent = clickRow(self, R.id.setting_about_listview, 2);
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		feedback.findViewById(R.id.feedback_button).performClick();
		// The empty-content toast is read at once, without waiting.
		assertEquals(feedback.getString(R.string.feedback_no_content), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("路灯坏了");
		feedback.findViewById(R.id.feedback_button).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return feedback.isFinishing();
			}
		}));
		JSONArray list = UMOServer.records("feedback");
		// The newest feedback record, last in the list, must carry this test's user and text.
		JSONObject last = list.getJSONObject(list.length() - 1);
		assertEquals(mUser, last.getString("userName"));
		assertEquals("路灯坏了", last.getString("content"));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		JSONObject version = UMOServer.data("version");
		String current = version.getString("android_version");
		// The app version is set to 1.9, and the first check must report no update against the
		// server's seeded version.
		UMOApplication.appVersion = "1.9";
		SelfInfoActivity self = open();
		clickRow(self, R.id.setting_about_listview, 1);
		assertTrue(waitFor(toastIs(self.getString(R.string.setting_about_no_update))));
		// newer by number, though not as text
		version.put("android_version", "1.10");
		// Compared part by part, 1.10 beats 1.9 because 10 > 9, while as text it sorts before 1.9;
		// the dialog appearing shows the comparison is numeric.
		try {
			clickRow(self, R.id.setting_about_listview, 1);
			assertTrue(waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null
							&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
				}
			}));
		} finally {
			// The version record is shared server data, so it is put back even if no dialog
			// appears.
			version.put("android_version", current);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, which starts UpdateService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(self).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals(UMOServer.url("/app/HNUMO.apk"), UMOURL.getkDownloadURL());
		// The service is built from the started intent and run once; its download ends in an
		// install intent on the application, whose file must exist and hold data.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		}));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(Uri.parse(install.getDataString()).getPath()).length() > 0);
	}

	@Test
	public void clearCacheRowRemovesCapturesAndIntroFlagsButKeepsTheLogin() throws Exception {
		// A capture file and the intro flag are created first, so the clear has something to
		// remove.
		File capture = new File(Environment.getExternalStorageDirectory(), "UMO/Cache/Capture/1.jpg");
		capture.getParentFile().mkdirs();
		capture.createNewFile();
		SharedPreferences intro = RuntimeEnvironment.getApplication().getSharedPreferences("ann_intro",
				Context.MODE_PRIVATE);
		intro.edit().putBoolean("shown", true).commit();
		SelfInfoActivity self = open();
		clickRow(self, R.id.setting_about_listview, 3);
		assertEquals(self.getString(R.string.setting_clearcache_success), ShadowToast.getTextOfLatestToast());
		assertFalse(capture.getParentFile().exists());
		assertTrue(intro.getAll().isEmpty());
		// The stored token survives the clear, so the user stays logged in.
		assertNotNull(self.getSharedPreferences("umo_preferences", Context.MODE_PRIVATE).getString("token", null));
	}
}
