/*
 * Runs the SMS verification step: onCreate reads Phone and pwd from the launching intent, starts a
 * 30-second countdown thread and registers an SMS observer. When the newest unread inbox message
 * comes from Config.Gateway, the observer copies the four digits after the code marker into the
 * input field. The next button posts mobile and code for verification, and success forwards Phone
 * and pwd to DeviceSimActivity. The resend button requests a new code and restarts the countdown.
 * Countdown ticks and network replies all arrive through the one handler, told apart by their what
 * codes.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.BaseClass.NetThread;
import com.jaldevex.Parameter.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeviceCaptchaActivity extends Activity {
	Button bt_captcha;
	private static final String TAG = "DeviceCaptchaActivity";
	
	/**
	 * Phone and pwd are only carried through this screen; both are forwarded unchanged to
	 * DeviceSimActivity once the code is accepted.
	 */
	String Phone, pwd;
	SmsContent content;
	/**
	 * These what codes route messages through the single handler: countdown ticks, the resend
	 * reply and the verify reply.
	 */
	private static final int Countdown = 1;
	private static final int GetPhone = 2;
	private static final int Verify = 3;
	/** 短信验证码 */
	EditText et_captcha;
	TextView tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is registered with the application so that exitBind, called from
		// DeviceSimActivity, can act on it.
		MyApplication.getInstance().addBindActivity(this);
		setContentView(R.layout.activity_device_captcha);
		init();
		Intent intent = getIntent();// 获取传入的手机号码
		Phone = intent.getStringExtra("Phone");
		pwd = intent.getStringExtra("pwd");

		tv_phone.setText(Phone);
		/**
		 * 开辟线程进行30秒倒计时
		 */
		new Thread(new MainThread()).start();
		/**
		 * 这里开启监听，检测短信的进入，进行验证码抓取
		 */
		content = new SmsContent(new Handler());
		// 注册内容观察者
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		Button bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(onClickListener);
		Button bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(onClickListener);
		bt_captcha = (Button) findViewById(R.id.bt_captcha);
		bt_captcha.setOnClickListener(onClickListener);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
	}

	/**
	 * 监听控件点击事件，可以对所有控件进行点击监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
				finish();// 直接点击返回，关闭当前Activity
				break;
			case R.id.bt_next:// 点击由服务器判断输入框的数字和验证码是否一致

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobile", Phone));
				params.add(new BasicNameValuePair("valid_code", et_captcha.getText().toString().trim()));
				// The reply comes back on the handler as a Verify message whose obj holds the
				// response text.
				new Thread(new NetThread.postDataThread(handler, Config.URL + "valid_code/verify", params, Verify)).start();
				break;
			case R.id.bt_captcha:// 重新获取验证码
				String url = Config.URL + "valid_code?mobile=" + Phone + "&type=0";
				new Thread(new NetThread.GetDataThread(handler, url, GetPhone)).start();
				break;
			}

		}

	};

	/**
	 * 开辟线程进行30秒倒计时
	 */
	// 定义一个变化的量
	int time = 30;

	/**
	 * MainThread and the handler share isRun and time; each MainThread constructor resets them to
	 * true and 30, so a resend restarts the shared counter.
	 */
	boolean isRun = true;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// arg1 holds the seconds remaining; at 0 the plain label returns and the button is
			// re-enabled.
			case Countdown:
				if (msg.arg1 == 0) {// 倒计时结束，重置默认值
					bt_captcha.setText("获取验证码");
					bt_captcha.setEnabled(true);
				} else {// 显示倒计时时间
					bt_captcha.setText("获取验证码" + "(" + msg.arg1 + ")");
				}
				break;
			case GetPhone:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// A status_code of 0 disables the button, restarts the countdown and breaks
					// before the toast; any other code, or a reply that fails to parse, falls
					// through to the failure toast.
					if (jsonObject.getInt("status_code") == 0) {
						bt_captcha.setEnabled(false);
						new Thread(new MainThread()).start();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(DeviceCaptchaActivity.this, "号码提交失败,请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case Verify:
				try {
					// As with GetPhone, only status_code 0 opens the next screen; everything else,
					// including parse errors, reaches the toast.
					if (new JSONObject(msg.obj.toString()).getInt("status_code") == 0) {
						Intent intent = new Intent(DeviceCaptchaActivity.this,
								DeviceSimActivity.class);
						intent.putExtra("Phone", Phone);
						intent.putExtra("pwd", pwd);
						startActivity(intent);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(DeviceCaptchaActivity.this, "验证码不正确", Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}
	};

	/**
	 * 新开辟的线程实现计时效果
	 */
	class MainThread extends Thread {
		public MainThread() {
			isRun = true;
			time = 30;
		}

		@Override
		public void run() {
			super.run();
			while (isRun) {
				try {
					Thread.sleep(1000);
					// The post-decrement sends the value before decrementing. The first tick,
					// after one second, shows 30, and the 31st tick carries 0, which ends the
					// loop.
					int curTime = time--;
					Message msg = new Message();
					msg.what = Countdown;
					msg.arg1 = curTime;
					handler.sendMessage(msg);
					if (curTime == 0) {
						isRun = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate, so the observer does not outlive the
		// activity.
		getContentResolver().unregisterContentObserver(content);
	}

	/**
	 * 解析短信内容中的验证码
	 * 
	 * @param body
	 */
	private void AnalyzeVerfication(String body) {
		try {
			// For example, with a body of "您的短信验证码为5678" the marker is found, the scan moves to
			// the 5, and the next four characters give "5678". If fewer than four characters
			// remain, substring throws and the catch clears the field.
			int startindex = body.indexOf("短信验证码");
			if (startindex < 0) {// 不是验证码短信，保留已输入的内容
				return;
			}
			for (int i = startindex; i < body.length(); i++) {
				char c = body.charAt(i);
				if (Character.isDigit(c)) {// 搜索到号码中第一个数字的下标
					startindex = i;
					break;
				}
			}
			// 从第一个数字的下标开始，搜索接下来的四位字符
			String num = body.substring(startindex, startindex + 4);
			// 填入验证码对象
			et_captcha.setText(num);
		} catch (Exception e) {
			e.printStackTrace();
			et_captcha.setText("");
		}
	}

	/**
	 * 检测短信
	 * 
	 */
	class SmsContent extends ContentObserver {

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				Log.d(TAG, "号码改变");
				// 得到短信读取方式的URI地址
				Cursor cursor = managedQuery(
						Uri.parse("content://sms/inbox"), new String[] { "_id",
								"address", "body" }, "read=?",
						new String[] { "0" }, "date desc");
				// 获取最新一条信息
				if (cursor != null) {
					Log.d(TAG, "有数据");
					// With no unread rows, moveToFirst returns false and getString throws, which
					// the catch below absorbs.
					cursor.moveToFirst();
					String msg = cursor.getString(2);
					String number = cursor.getString(1);
					// 这里是检查短信发件人
					if (number.equals(Config.Gateway)) {
						AnalyzeVerfication(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
