package com.jaldevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.jaldevex.Parameter.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.ApiServer;

public class RegisterDeviceTest extends AppTest {

	static void checkSerial(RegisterDeviceActivity register, String serial, String note) {
		register.tv_serial_note.setText("");
		register.et_serial.requestFocus();
		type(register, R.id.et_serial, serial);
		register.et_pwd.requestFocus();
		await(() -> note.equals(register.tv_serial_note.getText().toString()));
	}

	/** From the login screen's 注册设备 link to the code screen, for a new terminal and the seeded user's phone. */
	static RegisterDeviceActivity openRegister() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.bt_register_device);
		return next(login, RegisterDeviceActivity.class);
	}

	static DeviceCaptchaActivity openCodeScreen(RegisterDeviceActivity register) {
		type(register, R.id.et_serial, "860000000000001");
		type(register, R.id.et_pwd, "1234");
		click(register, R.id.bt_next);
		RegisterDevicePhone phone = next(register, RegisterDevicePhone.class);
		assertEquals("在线未注册", register.tv_serial_note.getText().toString());
		type(phone, R.id.et_phone, ACCOUNT);
		click(phone, R.id.bt_next);
		press(AlertDialog.BUTTON_POSITIVE);
		DeviceCaptchaActivity captcha = next(phone, DeviceCaptchaActivity.class);
		assertNull(captcha.getIntent().getStringExtra("valid_code"));
		return captcha;
	}

	/** The code arrives in the gateway's SMS and opens the SIM screen. */
	static DeviceSimActivity enterCode(DeviceCaptchaActivity captcha) {
		receiveSms(Config.Gateway, "【服务】短信验证码" + ApiServer.sentCodes.get(ACCOUNT) + "，30分钟内有效");
		click(captcha, R.id.bt_next);
		return next(captcha, DeviceSimActivity.class);
	}

	@Test
	public void registersATerminalFromTheLoginLinkBySms() {
		RegisterDeviceActivity register = openRegister();
		DeviceSimActivity sim = enterCode(openCodeScreen(register));
		type(sim, R.id.et_sim, "13912345678");
		click(sim, R.id.bt_next);

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13912345678", sms.getDestinationAddress());
		assertEquals("ZC1234," + ACCOUNT + ",13912345678", sms.getText());
		assertTrue(register.isFinishing());
	}

	@Test
	public void resendsTheCodeWhenTheCountdownEnds() {
		DeviceCaptchaActivity captcha = openCodeScreen(openRegister());
		captcha.time = 0;
		await(() -> captcha.bt_captcha.isEnabled());
		assertEquals("获取验证码", captcha.bt_captcha.getText().toString());
		click(captcha, R.id.bt_captcha);
		await(() -> !captcha.bt_captcha.isEnabled());
		await(() -> captcha.bt_captcha.getText().toString().startsWith("获取验证码("));
		enterCode(captcha);
	}

	@Test
	public void leavesTheSmsAloneOnceTheCodeScreenIsClosed() {
		ActivityController<DeviceCaptchaActivity> captcha = Robolectric.buildActivity(DeviceCaptchaActivity.class,
				new Intent().putExtra("Phone", ACCOUNT)).setup();
		captcha.destroy();
		receiveSms(Config.Gateway, "【服务】短信验证码1234，30分钟内有效");
		assertEquals("", captcha.get().et_captcha.getText().toString());
	}

	@Test
	public void notesEachStateOfTheSerial() {
		RegisterDeviceActivity register = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
		checkSerial(register, "860000000000002", "在线已注册");
		checkSerial(register, "860000000000003", "离线");
		checkSerial(register, "860000000000004", "离线");
		checkSerial(register, "123", "请输入正确的序列号");
	}

	/** The camera app's answer: a picture holding `text` as a barcode, or a blank one. */
	static Intent picture(String text) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		if (text != null) {
			BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 100);
			for (int x = 0; x < 400; x++) {
				for (int y = 0; y < 100; y++) {
					if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
				}
			}
		}
		return new Intent().putExtra("data", bitmap);
	}

	static BarcodeActivity takePicture(Intent intent, String text) throws Exception {
		BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
		Intent camera = shadowOf(barcode).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(barcode).receiveResult(camera, Activity.RESULT_OK, picture(text));
		assertTrue(barcode.isFinishing());
		return barcode;
	}

	@Test
	public void fillsTheSerialFromABarcodePicture() throws Exception {
		RegisterDeviceActivity register = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
		click(register, R.id.iv_serial);
		ShadowActivity.IntentForResult forBarcode = shadowOf(register).getNextStartedActivityForResult();
		BarcodeActivity barcode = takePicture(forBarcode.intent, "860000000000002");
		assertEquals(2, shadowOf(barcode).getResultCode());
		shadowOf(register).receiveResult(forBarcode.intent, 2, shadowOf(barcode).getResultIntent());
		assertEquals("860000000000002", register.et_serial.getText().toString());
		await(() -> "在线已注册".equals(register.tv_serial_note.getText().toString()));

		barcode = takePicture(forBarcode.intent, null);
		awaitToast(string(R.string.not_Barcode));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(barcode).getResultCode());
	}
}
