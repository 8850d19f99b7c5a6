/*
 * Robolectric tests of the settings screen and of the menu's update prompt. The first list row
 * must open SelfInfoActivity. Confirming logout must leave no token in "umo_preferences" and must
 * start LoginActivity. When UMOApplication.needUpdate is set, the menu's dialog must start
 * UpdateService and clear the flag. Each test reads its outcome from Robolectric shadows, which
 * record the activities, services and dialogs the code starts instead of running them.
 */
package cn.com.dorrario.UMOHN.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.UMOTestServer;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.UpdateService;
import cn.com.dorrario.UMOHN.login.LoginActivity;
import cn.com.dorrario.UMOHN.newmenu.NewMenuActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts with the server running and with login
		// information stored through UMOUtil.saveLoginInformation.
		UMOTestServer.start();
		UMOUtil.saveLoginInformation(RuntimeEnvironment.getApplication(), "t", "test", "x");
	}

	@Test
	public void firstRowOpensPersonalCentre() throws Exception {
		SettingActivity setting = UMOTestServer.openFromMenu(R.id.newmenu_setting, SettingActivity.class);
		ListView list = (ListView) setting.findViewById(R.id.setting_listview);
		// The list must hold seven rows; only position 0 is checked here.
		assertEquals(7, list.getAdapter().getCount());
		// performItemClick calls the list's OnItemClickListener with position 0 even though the
		// view is null and the id is 0.
		list.performItemClick(null, 0, 0);
		// getNextStartedActivity removes and returns the oldest intent recorded from
		// startActivity, so this reads the activity the row click started.
		assertEquals(SelfInfoActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void logoutAfterConfirmClearsLoginAndOpensLogin() throws Exception {
		SettingActivity setting = UMOTestServer.openFromMenu(R.id.newmenu_setting, SettingActivity.class);
		setting.findViewById(R.id.setting_logout).performClick();
		// The logout button shows a confirmation dialog, and getLatestDialog returns it; it uses
		// its own layout, so its OK button is found by R.id.dialog_ok.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_ok).performClick();
		SharedPreferences prefs = setting.getSharedPreferences("umo_preferences", Context.MODE_PRIVATE);
		// With a null default, this passes only when no "token" string is stored after the
		// confirmation.
		assertNull(prefs.getString("token", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void menuOffersTheUpdateTheSplashFound() {
		// The flag is static and is set before the menu is built, so the menu already sees it
		// while it starts up.
		UMOApplication.needUpdate = true;
		// setup() runs the whole start-up sequence through resume, so a dialog shown during
		// start-up is already the latest one.
		NewMenuActivity menu = Robolectric.buildActivity(NewMenuActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks queued on the main looper, so work posted by the click handler is done
		// before the started services are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Started services are taken in the order they were recorded, so the first one has to be
		// consumed to reach the second.
		shadowOf(menu).getNextStartedService(); // NewsService, started first
		Intent service = shadowOf(menu).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// The activity_name extra must name the activity that asked for the update.
		assertEquals(NewMenuActivity.class.getName(), service.getStringExtra("activity_name"));
		assertFalse(UMOApplication.needUpdate);
	}
}
