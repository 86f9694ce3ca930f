/*
 * Logs a user in and waits until the app's push client and the push server see each other. It then
 * toggles the sound and vibration switches and logs out. After each click, the switch flags are
 * read back from the "login" settings. Logout is expected to set the first-run flag and finish
 * both screens. It must also take the user off the push server and clear the application's client.
 */
package com.jh.dhb.wode;

import static com.jh.dhb.wode.Me.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.wode.SettingsAct;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.stubserver.CimPushServer;
import com.jh.dhb.utils.SharePreferenceUtil;

/** 设置: the sound and vibration switches are saved as toggled; logging out closes every screen and both push channels. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void savesTheSwitchesAndLogsOut() throws Exception {
		String me = Me.login("李五");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DHBApplication app = (DHBApplication) main.getApplication();
		// Waiting for both sides to be connected first means the offline check at the end really
		// shows the logout closing the connection.
		assertTrue(waitFor(() -> CimPushServer.online(me) && app.isClientStart(), 8000));
		main.findViewById(R.id.tab_wode).performClick();
		main.getFragment(6).getView().findViewById(R.id.settings_wode).performClick();
		SettingsAct settings = next(main, SettingsAct.class);
		SharePreferenceUtil prefs = new SharePreferenceUtil(settings, "login");
		settings.findViewById(R.id.voice_slipswitch).performClick();
		settings.findViewById(R.id.vibrator_slipswitch).performClick();
		assertFalse(prefs.getIsVoiceOn());
		assertFalse(prefs.getIsVibratorOn());
		// A second click on the same switch flips it back, so vibration is on again.
		settings.findViewById(R.id.vibrator_slipswitch).performClick();
		assertTrue(prefs.getIsVibratorOn());

		click(settings, R.id.login_out);
		assertTrue(prefs.getisFirst());
		assertTrue(settings.isFinishing() && main.isFinishing());
		// The push server notices the disconnect asynchronously, so this waits for it.
		assertTrue(waitFor(() -> !CimPushServer.online(me), 5000));
		assertNull(app.getClient());
		assertFalse(app.isClientStart());
	}
}
