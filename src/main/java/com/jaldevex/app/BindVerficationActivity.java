/*
 * Second step of phone binding or password reset: takes the SMS code, checks it with the server,
 * then either opens the reset screen or binds the device's MAC address to the account. Every
 * network call runs on a NetThread worker and reports back to one handler, which tells the replies
 * apart by Countdown, update_mac, GetPhone and Verify. A MainThread worker drives a 30-second
 * resend countdown on the resend button. An SmsContent observer on the SMS provider fills incoming
 * codes into the input field. After a bind succeeds, the user picks whether login needs a
 * password; the choice is saved to shared preferences and the bind screens are closed.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.jaldevex.BaseClass.GetSystem;
import com.jaldevex.BaseClass.NetThread;
import com.jaldevex.Parameter.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BindVerficationActivity extends Activity {

	private static final String TAG = "BindVerficationActivity";

	/**
	 * Message codes for handler; each worker thread is given the code its reply must carry.
	 */
	private static final int Countdown = 1;
	private static final int update_mac = 2;
	private static final int GetPhone = 3;
	private static final int Verify = 4;

	/**
	 * Seconds left on the resend countdown. Each new MainThread resets it to 30, and its run loop
	 * counts it down.
	 */
	int time = 30;
	int what;

	EditText et_bind_verification;
	Button bt_verification_sms_time;

	SmsContent content;

	String phone, Type;
	/**
	 * MAC address read in BindPhoneVerfication and saved to preferences once the server accepts
	 * the bind.
	 */
	String Adress;

	ProgressDialog Dialog = null;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_verification_ok:
				// Sent as typed after trimming, with no length check; the server decides whether
				// the code is right.
				String Verfication = et_bind_verification.getText().toString()
						.trim();
				// the server checks the code that it sent to the phone
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobile", phone));
				params.add(new BasicNameValuePair("valid_code", Verfication));
				new Thread(new NetThread.postDataThread(handler, Config.URL
						+ "valid_code/verify", params, Verify)).start();
				break;

			case R.id.bt_verification_back:
				finish();
				break;

			case R.id.bt_verification_sms_time:
				// Resend asks for another SMS of the same type. The countdown restarts only if the
				// server answers status_code 0.
				String url = Config.URL + "valid_code?mobile=" + phone+"&type="+Type;
				System.out.println(url);
				Dialog = ProgressDialog.show(BindVerficationActivity.this,
						getString(R.string.Note), "号码提交中", true);
				new Thread(new NetThread.GetDataThread(handler, url, GetPhone)).start();
				break;

			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case Countdown:
				// arg1 holds the value before the decrement, so the last tick carries 0. That tick
				// restores the label and re-enables the button that was disabled when the resend
				// succeeded.
				if (msg.arg1 == 0) {
					bt_verification_sms_time.setText("获取验证码");
					bt_verification_sms_time.setEnabled(true);
				} else {
					bt_verification_sms_time.setText("获取验证码" + "("
							+ msg.arg1 + ")");
				}
				break;

			case update_mac:
				Log.d(TAG, msg.obj.toString());
				if (Dialog != null) {
					Dialog.dismiss();
				}
				try {

					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// On status 0 the bind is recorded locally: isBangDingMac and the MAC address
					// are committed before the login-choice dialog appears.
					if (jsonObject.getString("status_code").equals("0")) {
						Toast.makeText(getApplicationContext(), "绑定手机成功",
								Toast.LENGTH_SHORT).show();
						SharedPreferences mySharedPreferences = getSharedPreferences(
								Config.sharedPreferencesName, MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putBoolean("isBangDingMac", true);
						editor.putString("Adress", Adress);
						editor.commit();
						new AlertDialog.Builder(BindVerficationActivity.this)
								.setTitle("系统提示")
								.setMessage(
										"手机绑定成功，请选择登录验证方式，设置后可通过“更多-我的账号”修改。")
								.setNegativeButton("取消", null)
								.setNegativeButton("验证密码",
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences mySharedPreferences = getSharedPreferences(
														Config.sharedPreferencesName,
														MODE_PRIVATE);
												SharedPreferences.Editor editor = mySharedPreferences
														.edit();
												// Password login chosen: IsNeedPwd becomes true,
												// which is also what isNeedPwd assumes when the key
												// is absent.
												editor.putBoolean("IsNeedPwd",
														true);
												editor.commit();
												// A plain bind continues to MainActivity; any other
												// mode goes to LoginActivity.
												if(what == Config.BindPhone){
													Intent intent = new Intent(BindVerficationActivity.this, MainActivity.class);
													startActivity(intent);
												}else {
													Intent intent = new Intent(BindVerficationActivity.this, LoginActivity.class);
													startActivity(intent);
												}
												// exitBind acts on the screens registered through
												// addBindActivity in both onCreate methods.
												MyApplication.getInstance().exitBind();
											}
										})
								.setPositiveButton("自动登录",
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences mySharedPreferences = getSharedPreferences(
														Config.sharedPreferencesName,
														MODE_PRIVATE);
												SharedPreferences.Editor editor = mySharedPreferences
														.edit();
												// Auto login chosen: IsNeedPwd becomes false, then
												// the same routing as the password choice follows.
												editor.putBoolean("IsNeedPwd",
														false);
												editor.commit();
												if(what == Config.BindPhone){
													Intent intent = new Intent(BindVerficationActivity.this, MainActivity.class);
													startActivity(intent);
												}else {
													Intent intent = new Intent(BindVerficationActivity.this, LoginActivity.class);
													startActivity(intent);
												}
												MyApplication.getInstance().exitBind();
											}
										}).show();
					} else {
						Toast.makeText(getApplicationContext(), "绑定手机失败",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "绑定手机失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
				
			case GetPhone:
				if (Dialog != null) {
					Dialog.dismiss();
				}

				try {

					JSONObject jsonObject = new JSONObject(msg.obj.toString());

					if (jsonObject.getString("status_code").equals("0")) {
						// Resend stays disabled until the countdown reaches 0; the new MainThread
						// resets time to 30 before it starts.
						bt_verification_sms_time.setEnabled(false);
						new Thread(new MainThread()).start();
					} else {
						Toast.makeText(getApplicationContext(), "号码提交失败,请重试",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "号码提交失败,请重试",
							Toast.LENGTH_SHORT).show();
				}

				break;

			case Verify:
				try {
					// A successful check leaves through the break inside this if. A non-zero
					// status or any exception falls through to the wrong-code toast below.
					if (new JSONObject(msg.obj.toString()).getString("status_code").equals("0")) {
						// Reset mode goes straight to ResetPwdActivity with the phone; bind mode
						// registers the MAC first and waits for update_mac.
						if (what == Config.ResetPhone) {
							Intent intent = new Intent(BindVerficationActivity.this,
									ResetPwdActivity.class);
							intent.putExtra("phone", phone);
							startActivity(intent);
						} else {
							BindPhoneVerfication();
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "验证码不正确,请重新输入",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addBindActivity(this);
		setContentView(R.layout.activity_bind_verification);

		Button bt_verification_back = (Button) findViewById(R.id.bt_verification_back);
		bt_verification_back.setOnClickListener(onClickListener);
		Button bt_verification_ok = (Button) findViewById(R.id.bt_verification_ok);
		bt_verification_ok.setOnClickListener(onClickListener);
		et_bind_verification = (EditText) findViewById(R.id.et_bind_verification);
		bt_verification_sms_time = (Button) findViewById(R.id.bt_verification_sms_time);
		bt_verification_sms_time.setOnClickListener(onClickListener);
		TextView tv_verification_phone = (TextView) findViewById(R.id.tv_verification_phone);

		// The countdown starts at once, because BindPhoneActivity already requested the first SMS
		// before opening this screen.
		new Thread(new MainThread()).start();
		
		// Observer callbacks are posted on this activity's thread. The observer watches the whole
		// SMS tree, descendants included, and onDestroy unregisters it.
		content = new SmsContent(new Handler());
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
						true, content);
		
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		Type = intent.getStringExtra("Type");
		// As in BindPhoneActivity, a missing mode defaults to Config.BindPhone.
		what = intent.getIntExtra("what", Config.BindPhone);
		tv_verification_phone.setText(phone);
		if (what == Config.ResetPhone) {
			bt_verification_ok.setText(R.string.Sure);
		} else {
			bt_verification_ok.setText(R.string.bind_verification_ok);
		}

	}

	/**
	 * Reads the saved login choice; a missing key counts as needing a password.
	 */
	private boolean isNeedPwd() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				Config.sharedPreferencesName, MODE_PRIVATE);
		return mySharedPreferences.getBoolean("IsNeedPwd", true);
	}

	private void BindPhoneVerfication() {
		// Stored in Adress so the update_mac branch can save the same value the server received.
		Adress = GetSystem.getMacAddress(this);
		// The auth code and number type go in the query string, while the account name and MAC go
		// in the PUT body.
		String url = Config.URL
				+ "mac?auth_code=" + Config.reg_auth_code + "&number_type="
				+ Config.number_type;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_name", Config.account));
		params.add(new BasicNameValuePair("mac", Adress));
		new Thread(new NetThread.putDataThread(handler, url, params, update_mac)).start();
		Dialog = ProgressDialog.show(this, getString(R.string.Note),
				"手机绑定中,请稍后", true);
		Log.d(TAG, url);
		Log.d(TAG, Config.account);
		Log.d(TAG, Adress);
	}

	/**
	 * Takes the four digits following the SMS code marker and fills them into the input field.
	 */
	private void AnalyzeVerfication(String result) {
		try {
			int index = result.indexOf("短信验证码");
			if (index < 0) {
				return;
			}
			// Example: for a body with the marker followed by "is 4821.", the scan stops at 4 and
			// the field gets 4821.
			for (int i = index; i < result.length(); i++) {
				if (Character.isDigit(result.charAt(i))) {
					index = i;
					break;
				}
			}
			// If fewer than four characters remain after the digit, substring throws and the catch
			// clears the field.
			et_bind_verification.setText(result.substring(index, index + 4));
		} catch (Exception e) {
			e.printStackTrace();
			et_bind_verification.setText("");
		}
	}

	/**
	 * Cleared by onDestroy to stop the countdown loop, or by the loop itself after it sends the 0
	 * tick.
	 */
	boolean isRun = true;

	/**
	 * Passed as a Runnable to new Thread, so only its run body executes on the worker.
	 */
	class MainThread extends Thread {

		public MainThread() {
			super();
			isRun = true;
			time = 30;
		}

		@Override
		public void run() {
			super.run();
			while (isRun) {
				try {
					// One tick per second. An interrupt skips that tick, but the loop keeps going
					// while isRun stays true.
					Thread.sleep(1000);
					// Post-decrement: with time at 30, the message carries 30 and time becomes 29.
					// Ticks therefore run from 30 down to 0, 31 messages in all.
					int i = time--;

					Message message = new Message();
					message.what = Countdown;
					message.arg1 = i;
					handler.sendMessage(message);

					if (i == 0) {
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
		// Stops the countdown loop and detaches the SMS observer registered in onCreate.
		isRun = false;
		this.getContentResolver().unregisterContentObserver(content);
	}

	/**
	 * Watches incoming SMS and reads the code from the newest unread message sent by the gateway.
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
				// With no unread messages the cursor is empty, so getString throws and the catch
				// below ends the call quietly.
				Cursor cursor = managedQuery(Uri.parse("content://sms/inbox"),
				new String[] {"_id", "address", "body" }, "read=?",
				new String[] { "0" }, "date desc");
				if (cursor != null) {
					Log.d(TAG, "有数据");
					cursor.moveToFirst();
					String smsbody = cursor.getString(2);
					String numberstr = cursor.getString(1);
					if (numberstr.equals(Config.Gateway)) {
						AnalyzeVerfication(smsbody);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
