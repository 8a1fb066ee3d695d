/*
 * Checks a device serial number against the device server before registration. A lookup runs when
 * the serial field loses focus, when a barcode scan returns a serial, or when Next is pressed.
 * Each lookup runs on a background NetThread.GetDataThread, and the shared handler reads the reply
 * as msg.obj under the code passed in. A serial lookup only refreshes the status label. A next
 * lookup also opens RegisterDevicePhone with the serial and password when jsonSerial reports the
 * device online and unregistered. init must run before any lookup, because the handler writes the
 * views it looks up.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.BaseClass.GetSystem;
import com.jaldevex.BaseClass.NetThread;
import com.jaldevex.Parameter.Config;

import org.json.JSONObject;

public class RegisterDeviceActivity extends Activity {
	private static final String TAG = "RegisterDeviceActivity";

	EditText et_serial;
	EditText et_pwd;
	TextView tv_serial_note;
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.bt_next:
				Next();
				break;
			case R.id.iv_serial:
				startActivityForResult(new Intent(RegisterDeviceActivity.this,
						BarcodeActivity.class), 0);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message codes passed to GetDataThread and matched in handleMessage: serial only updates the
	 * label, while next may also move on to the phone screen.
	 */
	private static final int serial = 1;
	private static final int next = 2;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case serial:
				Log.d(TAG, msg.obj.toString());
				jsonSerial(msg.obj.toString());
				break;
			case next:
				// The serial and password are read from the fields again when the reply arrives,
				// so edits made while the request was in flight are what get passed on.
				boolean canRegister = jsonSerial(msg.obj.toString());
				if (canRegister) {
					Intent intent = new Intent(RegisterDeviceActivity.this,
							RegisterDevicePhone.class);
					intent.putExtra("serial", et_serial.getText().toString()
							.trim());
					intent.putExtra("pwd", et_pwd.getText().toString().trim());
					startActivity(intent);
				}
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addBindActivity(this);
		setContentView(R.layout.activity_register_device);
		init();

	}

	/**
	 * A blank serial or password stops with a toast and sends no request; otherwise the reply is
	 * handled under the next code.
	 */
	private void Next() {
		String serial = et_serial.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		if (serial.equals("")) {
			Toast.makeText(this, "设备序列号不能为空", Toast.LENGTH_SHORT).show();
		} else if (pwd.equals("")) {
			Toast.makeText(this, "设备密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String url = Config.deviceUrl + "device_stat/serial/" + serial
					+ "?auth_code=YOUR_AUTH_CODE";
			new Thread(new NetThread.GetDataThread(handler, url, next)).start();
		}
	};

	/**
	 * Parses a device_stat reply and writes one of four status texts to tv_serial_note. It returns
	 * true only when status_code is 0, rcv_time is non-null and no more than 10 by GetTimeDiff,
	 * and if_register is false. Malformed JSON or a missing key lands in the catch and shows the
	 * same text as a non-zero status code.
	 */
	private boolean jsonSerial(String result) {
		boolean canRegister = false;
		try {
			JSONObject jsonObject = new JSONObject(result);// 创建json对象　
			int status_code = jsonObject.getInt("status_code");
			if (status_code == 0) {
				if (jsonObject.isNull("rcv_time")) {
					tv_serial_note.setText("离线");
				} else {
					long time = GetSystem.GetTimeDiff(GetSystem.ChangeTime(
							jsonObject.getString("rcv_time"), 0));
					Log.d(TAG, "time = " + time);
					// A difference of 11 counts as offline and if_register is never read; 10 still
					// counts as online.
					if (time>10) {
						tv_serial_note.setText("离线");
					} else {
						boolean if_register = jsonObject
								.getBoolean("if_register");
						if (if_register) {
							tv_serial_note.setText("在线已注册");
						} else {
							tv_serial_note.setText("在线未注册");
							canRegister = true;
						}
					}
				}
			} else {
				tv_serial_note.setText("请输入正确的序列号");
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_serial_note.setText("请输入正确的序列号");
		}

		return canRegister;
	}

	private void init() {
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		Button bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(onClickListener);
		ImageView iv_serial = (ImageView) findViewById(R.id.iv_serial);
		iv_serial.setOnClickListener(onClickListener);
		tv_serial_note = (TextView) findViewById(R.id.tv_serial_note);
		et_serial = (EditText) findViewById(R.id.et_serial);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		// Losing focus starts a label-only lookup even when the field is empty.
		et_serial.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Log.d(TAG, "失去焦点");
					String url = Config.deviceUrl + "device_stat/serial/"
							+ et_serial.getText().toString().trim()
							+ "?auth_code=YOUR_AUTH_CODE";
					new Thread(new NetThread.GetDataThread(handler, url, serial)).start();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only result code 2 fills the serial from the result extra
		// and starts a label-only lookup.
		if (resultCode == 2) {
			String result = data.getStringExtra("result");
			et_serial.setText(result);

			String url = Config.deviceUrl + "device_stat/serial/"
					+ et_serial.getText().toString().trim()
					+ "?auth_code=YOUR_AUTH_CODE";
			new Thread(new NetThread.GetDataThread(handler, url, serial)).start();
		}
	}
}
