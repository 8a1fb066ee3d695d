/*
 * Collects a phone number for the device being registered and asks the server to send a validation
 * code to it. Next opens a confirmation dialog, and its confirm button starts a valid_code request
 * on a background thread. When status_code is 0, the handler opens DeviceCaptchaActivity with the
 * phone number and the password received from the previous screen. pwd is read from the starting
 * intent in onCreate, so it is set before the user can trigger any request.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldevex.BaseClass.NetThread;
import com.jaldevex.Parameter.Config;

import org.json.JSONObject;

public class RegisterDevicePhone extends Activity {
	private static final String TAG = "RegisterDevicePhone";

	EditText et_phone;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.bt_next:
				showDialog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message code given to GetDataThread and matched in handleMessage for the valid_code reply.
	 */
	private static final int phone = 1;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case phone:
				Log.d(TAG, "valid_code response received");
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());// 创建json对象　
					int status_code = jsonObject.getInt("status_code");
					if (status_code == 0) {
						Intent intent = new Intent(RegisterDevicePhone.this,
								DeviceCaptchaActivity.class);
						intent.putExtra("Phone", et_phone.getText().toString()
								.trim());
						intent.putExtra("pwd", pwd);
						startActivity(intent);
						// This break leaves the switch, so only a status_code of 0 skips the
						// failure toast; a non-zero code, bad JSON or a missing key falls through
						// to it.
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(RegisterDevicePhone.this, "号码提交失败,请重试",
						Toast.LENGTH_SHORT).show();
			}
		};
	};
	String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addBindActivity(this);
		setContentView(R.layout.activity_device_phone);
		init();
		getData();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("我们将发送验证码到" + et_phone.getText().toString().trim());
		builder.setTitle("确认手机号码");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The number is read from the field again at confirm time, so the request
						// uses whatever the field holds then.
						String url = Config.URL + "valid_code?mobile="
								+ et_phone.getText().toString().trim()
								+ "&type=0";
						new Thread(new NetThread.GetDataThread(handler, url, phone))
								.start();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * pwd is null if the starting intent has no pwd extra, and it is passed on unchanged.
	 */
	private void getData() {
		pwd = getIntent().getStringExtra("pwd");
	}

	private void init() {
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		Button bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(onClickListener);
		et_phone = (EditText) findViewById(R.id.et_phone);
	}
}
