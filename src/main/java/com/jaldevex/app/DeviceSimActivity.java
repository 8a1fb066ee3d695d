/*
 * Sends the registration SMS as the last step. It takes Phone and pwd from DeviceCaptchaActivity,
 * and once a SIM number is entered it texts that number a comma-separated command, then calls
 * exitBind. An empty field does nothing.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DeviceSimActivity extends Activity {

	EditText et_sim;
	private final String TAG = "DeviceSimActivity";
	String Phone,pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The activity registers itself like the captcha screen, so the exitBind call below covers
		// both screens.
		MyApplication.getInstance().addBindActivity(this);
		setContentView(R.layout.activity_device_sim);
		init();
		Intent intent = getIntent();//获取从DeviceCaptchaActivity传入的手机号码
		Phone = intent.getStringExtra("Phone");
		pwd = intent.getStringExtra("pwd");
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		Button bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(onClickListener);
		et_sim = (EditText) findViewById(R.id.et_sim);
	}
	/**
	 * 监听控件点击事件，可以对所有控件进行点击监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
				finish();//直接点击返回，关闭当前Activity
				break;
			// The message is "ZC" + pwd + "," + Phone + "," + sim. For example, pwd "abc", Phone
			// "p" and sim "s" give "ZCabc,p,s". It is sent to the entered SIM number itself, with
			// no sent or delivery intents.
			case R.id.bt_next:
				// 点击开始获取输入的sim卡号码，并拼成相关字符和设备手机号
				String sim = et_sim.getText().toString().trim();
				// 判断是否为空
				if (!sim.equals("")) {
					// 拼接字符串
					String sms = "ZC" + pwd + ","
							+ Phone + "," + sim;
					// 日志中不输出密码
					Log.d(TAG, "ZC***," + Phone + "," + sim);
					// 创建短信管理者对象
					SmsManager smsManager = SmsManager.getDefault();
					// 发送短信
					smsManager.sendTextMessage(sim, null, sms, null, null);
					// This runs right after sendTextMessage returns, without waiting for any
					// delivery result.
					MyApplication.getInstance().exitBind();
					Toast.makeText(DeviceSimActivity.this, "注册中，请耐心等待，再接受到注册短信成功以后，您可以使用短信中的用户名及密码登录掌沃车", Toast.LENGTH_LONG).show();
				}
				break;
			}

		}

	};
}
