package com.jaldevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.jaldevex.Parameter.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class OfflineTest extends AppTest {

	/** Taps a control, confirms its dialog, and checks the SMS that goes to the car's SIM. */
	static void send(OfflineActivity offline, int control, String sim, String command) {
		click(offline, control);
		press(AlertDialog.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(sim, sms.getDestinationAddress());
		assertEquals(command, sms.getText());
		assertEquals(command, offline.timeData.getCmd());
	}

	static OfflineActivity open() {
		OfflineActivity offline = openControl(loginToMain());
		shadowOf(Looper.getMainLooper()).idle();
		return offline;
	}

	@Test
	public void locksAW11CarBySmsAndMatchesTheReplies() {
		OfflineActivity offline = open();
		send(offline, R.id.iv_lock, "13900000001", "SF");
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("设防"));

		receiveSms("13900000001", "解锁成功");
		assertNotNull(offline.timeData);
		assertEquals(Color.BLACK, offline.iv_open.getCurrentTextColor());
		receiveSms("13900000002", "锁车成功");
		assertNotNull(offline.timeData);
		receiveSms("13900000001", "锁车成功");
		assertNull(offline.timeData);
		assertEquals(Color.RED, offline.iv_lock.getCurrentTextColor());

		send(offline, R.id.iv_open, "13900000001", "CF");
		receiveSms(Config.Gateway, "撤防成功");
		assertNull(offline.timeData);
		assertEquals(string(R.string.Terminal_error), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void switchesCarsAndSendsEachTerminalsOwnCodes() {
		OfflineActivity offline = open();
		offline.s_car.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Config.index);
		send(offline, R.id.iv_lock, "13900000002", "GS");
		send(offline, R.id.iv_open, "13900000002", "KS");
		send(offline, R.id.iv_un_contor, "13900000002", "XH");
		send(offline, R.id.iv_button_start, "13900000002", "QD");
		receiveSms("13900000002", "启动成功");
		assertNull(offline.timeData);
	}

	@Test
	public void anUnansweredCommandEndsInTheNoReplyDialog() {
		OfflineActivity offline = open();
		send(offline, R.id.iv_contor, "13900000001", "DW");
		await(() -> offline.timeData.times < 120);
		while (offline.timeData != null) {
			offline.handler.sendEmptyMessage(17);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView log = dialog().findViewById(R.id.tv_down_log);
		assertTrue(log.getText().toString().startsWith("定位指令无响应"));
	}
}
