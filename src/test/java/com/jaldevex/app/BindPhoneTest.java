/*
 * Follows three phone flows end to end. The first is a first login that binds the phone and later
 * logs in by MAC alone; the second is a forgotten-password reset; the third is how the
 * verification screen handles incoming SMS. Codes come from ApiServer.sentCodes and reach the app
 * only through receiveSms, never through an intent.
 */
package com.jaldevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jaldevex.BaseClass.GetSystem;
import com.jaldevex.Parameter.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

public class BindPhoneTest extends AppTest {

	/** Asks the stand-in for a code on the bind screen, opens the verification screen, and the code arrives by SMS. */
	static BindVerficationActivity askCode(BindPhoneActivity bind) {
		click(bind, R.id.bt_bind_phone_next);
		press(AlertDialog.BUTTON_POSITIVE);
		BindVerficationActivity verify = next(bind, BindVerficationActivity.class);
		// The code must not travel in the intent, so the verification screen can get it only from
		// the SMS below.
		assertNull(verify.getIntent().getStringExtra("valid_code"));
		// The code sent for this screen's phone is looked up and wrapped in other text, so the
		// screen has to pick it out of the body.
		receiveSms(Config.Gateway, "您的短信验证码为" + ApiServer.sentCodes.get(verify.phone) + "，请勿泄露");
		return verify;
	}

	@Test
	public void bindsThePhoneFromTheFirstLoginThenLogsInByItsMac() {
		BindPhoneActivity bind = next(login(PASSWORD), BindPhoneActivity.class);
		BindVerficationActivity verify = askCode(bind);
		click(verify, R.id.bt_verification_ok);
		// ProgressDialog is itself an AlertDialog, so the type check skips the progress dialog and
		// waits for the confirmation that follows the reply.
		await(() -> dialog().isShowing() && !(dialog() instanceof ProgressDialog));
		press(AlertDialog.BUTTON_POSITIVE);
		next(verify, MainActivity.class);
		assertTrue(bind.isFinishing());
		SharedPreferences preferences = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Config.sharedPreferencesName, 0);
		assertTrue(preferences.getBoolean("isBangDingMac", false));
		assertFalse(preferences.getBoolean("IsNeedPwd", true));
		assertEquals(GetSystem.getMacAddress(verify), preferences.getString("Adress", null));

		// A fresh login screen now sees the bound flag with IsNeedPwd false, so it logs in from
		// onCreate without any typing.
		next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
	}

	@Test
	public void resetsAForgottenPasswordFromTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_forget_pwd);
		BindPhoneActivity bind = next(login, BindPhoneActivity.class);
		assertEquals(Config.ResetPhone, bind.what);
		type(bind, R.id.et_bind_phoneNumber, ACCOUNT);
		BindVerficationActivity verify = askCode(bind);
		click(verify, R.id.bt_verification_ok);
		ResetPwdActivity reset = next(verify, ResetPwdActivity.class);
		type(reset, R.id.et_reset_pwd, "654321");
		// One digit short, so the mismatch toast is expected before any request is sent.
		type(reset, R.id.et_reset_pwd_again, "65432");
		click(reset, R.id.bt_reset_pwd_ok);
		awaitToast(string(R.string.reset_pwd_not_unanimous));
		type(reset, R.id.et_reset_pwd_again, "654321");
		click(reset, R.id.bt_reset_pwd_ok);
		awaitToast(string(R.string.reset_pwd_ok));
		next(reset, LoginActivity.class);
		assertTrue(bind.isFinishing());

		// The old password must now fail and the new one succeed; no phone has been bound, so
		// success leads to the bind screen.
		login(PASSWORD);
		awaitToast(string(R.string.login_error));
		next(login("654321"), BindPhoneActivity.class);
	}

	@Test
	public void takesTheCodeFromTheGatewaysSmsOnlyAndRefusesAWrongOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindVerficationActivity.class)
				.putExtra("phone", ACCOUNT).putExtra("Type", "1");
		BindVerficationActivity verify = Robolectric.buildActivity(BindVerficationActivity.class, intent).setup().get();
		// A code from any sender other than Config.Gateway must leave the field empty.
		receiveSms("10086", "您的短信验证码为1111");
		assertEquals("", verify.et_bind_verification.getText().toString());
		receiveSms(Config.Gateway, "您的短信验证码为4821，请勿泄露");
		assertEquals("4821", verify.et_bind_verification.getText().toString());

		type(verify, R.id.et_bind_verification, "4822");
		click(verify, R.id.bt_verification_ok);
		awaitToast("验证码不正确,请重新输入");
		// A wrong code shows the toast and starts no screen.
		assertNull(shadowOf(verify).getNextStartedActivity());
	}
}
