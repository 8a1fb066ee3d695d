/*
 * Logs the user in, either with a typed account and password or, at start-up, with the saved
 * account and bound MAC, and then routes the session onward. Login stores the account, shows a
 * progress dialog and posts the form on a NetThread. The reply comes back as a Login message,
 * whose handler closes the dialog and passes the text to Judge. Judge fills the Config session,
 * saves the account, and opens MainActivity if a phone is already bound or otherwise
 * BindPhoneActivity in bind mode. This screen is not finished either way.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.app.ProgressDialog;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录界面。手机已绑定且选择了自动登录时，用保存的账号和绑定的MAC直接登录。
 */
public class LoginActivity extends Activity {

	/**
	 * Message code that ties the login reply to its handler case.
	 */
	private static final int Login = 1;

	EditText et_account, et_password;

	/**
	 * Set by Login before the request, so Judge saves the account that was sent rather than
	 * whatever the field holds when the reply arrives.
	 */
	String account;

	ProgressDialog Dialog = null;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.bt_login:
				// The account is trimmed, but the password is sent exactly as typed.
				Login(et_account.getText().toString().trim(), "password",
						et_password.getText().toString());
				break;

			case R.id.bt_register_device:
				startActivity(new Intent(LoginActivity.this, RegisterDeviceActivity.class));
				break;

			case R.id.tv_forget_pwd:
				intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
				intent.putExtra("what", Config.ResetPhone);
				startActivity(intent);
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

			case Login:
				if (Dialog != null) {
					Dialog.dismiss();
				}
				// obj is never null here, because NetThread sends an empty string when the request
				// fails; that empty text makes Judge show the login error.
				Judge(msg.obj.toString());
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.login);

		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		Button bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(onClickListener);
		Button bt_register_device = (Button) findViewById(R.id.bt_register_device);
		bt_register_device.setOnClickListener(onClickListener);
		TextView tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_forget_pwd.setOnClickListener(onClickListener);

		SharedPreferences sharedPreferences = getSharedPreferences(
				Config.sharedPreferencesName, MODE_PRIVATE);
		et_account.setText(sharedPreferences.getString("account", ""));
		// Auto-login needs both flags: a bound phone and IsNeedPwd explicitly false. With the
		// defaults, a first launch shows the form instead.
		if (sharedPreferences.getBoolean("isBangDingMac", false)
				&& !sharedPreferences.getBoolean("IsNeedPwd", true)) {
			// Sends the key mac with the saved Adress value in place of a password.
			Login(sharedPreferences.getString("account", ""), "mac",
					sharedPreferences.getString("Adress", ""));
		}
	}

	/**
	 * 
	 * @description 用账号和密码（或绑定的MAC）登录
	 * 
	 */
	private void Login(String account, String key, String value) {
		this.account = account;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_name", account));
		params.add(new BasicNameValuePair(key, value));
		Dialog = ProgressDialog.show(this, getString(R.string.Note), "登录中", true);
		new Thread(new NetThread.postDataThread(handler, Config.URL + "login", params, Login)).start();
	}

	/**
	 * 
	 * @description 解析登录结果，首次登录先绑定手机
	 * 
	 */
	private void Judge(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status_code").equals("0")) {
				// The fields are copied one at a time, so a reply missing any of these keys throws
				// partway through and ends in the login error toast.
				Config.account = account;
				Config.auth_code = jsonObject.getString("auth_code");
				Config.cust_id = jsonObject.getString("cust_id");
				Config.vcs_cust_id = jsonObject.getString("vcs_cust_id");
				Config.cust_name = jsonObject.getString("cust_name");
				SharedPreferences sharedPreferences = getSharedPreferences(
						Config.sharedPreferencesName, MODE_PRIVATE);
				sharedPreferences.edit().putString("account", account).commit();
				Intent intent;
				if (sharedPreferences.getBoolean("isBangDingMac", false)) {
					intent = new Intent(this, MainActivity.class);
				} else {
					intent = new Intent(this, BindPhoneActivity.class);
					intent.putExtra("what", Config.BindPhone);
				}
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), R.string.login_error,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.login_error,
					Toast.LENGTH_SHORT).show();
		}
	}
}
