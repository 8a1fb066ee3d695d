package com.jaldevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.jaldevex.Parameter.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

public class LoginTest extends AppTest {

	@Test
	public void firstLoginSetsTheSessionAndOpensTheBindScreen() {
		BindPhoneActivity bind = next(login(PASSWORD), BindPhoneActivity.class);
		assertEquals(Config.BindPhone, bind.what);
		assertEquals(ACCOUNT, Config.account);
		assertEquals("1001", Config.cust_id);
		assertEquals("2001", Config.vcs_cust_id);
		assertEquals(ACCOUNT, Config.cust_name);
		assertEquals(32, Config.auth_code.length());
		assertEquals(ACCOUNT, bind.et_bind_phoneNumber.getText().toString());
	}

	@Test
	public void boundPhoneGoesToMainAndAWrongPasswordIsRefused() {
		assertEquals(MainActivity.class, loginToMain().getClass());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(ACCOUNT, login.et_account.getText().toString());
		type(login, R.id.et_password, "wrong");
		click(login, R.id.bt_login);
		awaitToast(string(R.string.login_error));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void autoLoginUsesTheSavedAccountAndTheBoundMac() {
		call("GET", "valid_code?mobile=" + ACCOUNT + "&type=1", null);
		call("POST", "valid_code/verify", "mobile=" + ACCOUNT + "&valid_code=" + ApiServer.sentCodes.get(ACCOUNT));
		call("PUT", "mac", "user_name=" + ACCOUNT + "&mac=aa:bb:cc:dd:ee:ff");
		SharedPreferences preferences = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Config.sharedPreferencesName, 0);
		preferences.edit().putString("account", ACCOUNT).putBoolean("isBangDingMac", true)
				.putBoolean("IsNeedPwd", false).putString("Adress", "aa:bb:cc:dd:ee:ff").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		next(login, MainActivity.class);
		assertEquals(ACCOUNT, Config.account);

		preferences.edit().putString("Adress", "11:22:33:44:55:66").commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		awaitToast(string(R.string.login_error));
	}
}
