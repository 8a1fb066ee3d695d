/*
 * Collects and confirms a mobile number, asks the server to send a verification SMS, and on
 * success hands the number to BindVerficationActivity. The intent extra "what" picks the mode in
 * onCreate: ResetPhone lets the user edit the number and sends the forgot-password SMS type, while
 * any other value locks the field to the saved account and sends the bind type. The next button
 * runs SurePhone, which starts a background GetDataThread after a confirm dialog. Its reply comes
 * back through handler as message GetPhone and is parsed by Judge. The Dialog field is shown
 * before the request and dismissed when the reply arrives.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.BaseClass.NetThread;
import com.jaldevex.Parameter.Config;

import org.json.JSONObject;

public class BindPhoneActivity extends Activity {

	private final String TAG = "BindPhoneActivity";

	/**
	 * Message code the background request is given; handler matches replies on it.
	 */
	private final int GetPhone = 1;

	EditText et_bind_phoneNumber;

	/**
	 * Values sent as the type query parameter; onCreate copies one of them into Type.
	 */
	String SMSTYPE_BIND_MOBILE="1", SMSTYPE_FORGOT_PASSWORD="2";

	String phone, Type;

	ProgressDialog Dialog = null;

	/**
	 * Mode read from the launching intent and passed on unchanged to the next screen.
	 */
	int what;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_bind_phone_next:
				SurePhone();
				break;

			case R.id.bt_bind_phone_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs on the thread that created the activity, so Judge can update views and start activities
	 * after the worker thread finishes.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case GetPhone:
				if (Dialog != null) {
					Dialog.dismiss();
				}
				Judge(msg.obj.toString());
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registers this screen with the application, so the exitBind call made after a completed
		// bind can act on it too.
		MyApplication.getInstance().addBindActivity(this);
		setContentView(R.layout.activity_bind_phone);

		TextView tv_bind_phone_title = (TextView) findViewById(R.id.tv_bind_phone_title);
		TextView tv_bind_phone_note = (TextView) findViewById(R.id.tv_bind_phone_note);
		TextView tv_bind_phone_warn = (TextView) findViewById(R.id.tv_bind_phone_warn);
		et_bind_phoneNumber = (EditText) findViewById(R.id.et_bind_phoneNumber);
		Button bt_bind_phone_next = (Button) findViewById(R.id.bt_bind_phone_next);
		bt_bind_phone_next.setOnClickListener(onClickListener);
		Button bt_bind_phone_back = (Button) findViewById(R.id.bt_bind_phone_back);
		bt_bind_phone_back.setOnClickListener(onClickListener);

		Intent intent = getIntent();
		// A missing extra defaults to Config.BindPhone, so only an explicit ResetPhone turns on
		// the editable reset mode.
		what = intent.getIntExtra("what", Config.BindPhone);

		SharedPreferences sharedPreferences = getSharedPreferences(
				Config.sharedPreferencesName, MODE_PRIVATE);
		// Prefills the field with the stored account, or leaves it empty if no account was saved.
		String account = sharedPreferences.getString("account", "");
		et_bind_phoneNumber.setText(account);
		if (what == Config.ResetPhone) {
			tv_bind_phone_title.setText(R.string.bind_phone_reset_title);
			et_bind_phoneNumber.setEnabled(true);
			Type = SMSTYPE_FORGOT_PASSWORD;
		} else {
			tv_bind_phone_warn.setVisibility(View.VISIBLE);
			tv_bind_phone_title.setText(R.string.bind_phone_title);
			tv_bind_phone_note.setText("将向以下手机号码发送验证短信");
			et_bind_phoneNumber.setEnabled(false);
			Type = SMSTYPE_BIND_MOBILE;
		}
	}

	/**
	 * 
	 * @description 确认手机号码是否正确
	 * 
	 */
	private void SurePhone() {
		// The value is trimmed, so surrounding spaces don't count toward the length check. Only
		// exactly 11 characters pass, and the characters are not checked to be digits.
		phone = et_bind_phoneNumber.getText().toString().trim();
		if (phone.length() != 11) {
			Toast.makeText(getApplicationContext(),
					R.string.bind_enter_phone_error, Toast.LENGTH_SHORT).show();
		} else {
			String message = "我们将发送验证码到：" + phone;
			new AlertDialog.Builder(BindPhoneActivity.this)
					.setTitle("确认手机号码")
					.setMessage(message)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// phone and Type are read when the user confirms, so the
									// request uses the number that was just checked.
									String url = Config.URL + "valid_code?mobile=" + phone+"&type="+Type;
									System.out.println(url);
									// Kept in Dialog so handler can dismiss it when the GetPhone
									// reply arrives.
									Dialog = ProgressDialog.show(
											BindPhoneActivity.this,
											getString(R.string.Note), "号码提交中",
											true);
									new Thread(new NetThread.GetDataThread(handler, url,
											GetPhone)).start();
								}
							}).show();
		}
	}

	/**
	 * 
	 * @description 解析字符串
	 * 
	 */
	private void Judge(String result) {
		try {

			// A reply that isn't JSON or lacks status_code lands in the catch and shows the same
			// failure toast as a non-zero status.
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.getString("status_code").equals("0")) {
				// Passes phone, mode and SMS type; BindVerficationActivity reads all three in its
				// onCreate.
				Intent intent = new Intent(this, BindVerficationActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("what", what);
				intent.putExtra("Type", Type);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "号码提交失败,请重试",
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "号码提交失败,请重试",
					Toast.LENGTH_SHORT).show();
		}
	}
}
