/*
 * Takes the phone number from the phone extra, checks that the two password fields match, and
 * sends the new password with PUT to password?mobile=<phone>. The reply arrives as a ResetPwd
 * message. A status_code of 0 shows a success toast, opens LoginActivity and finishes the whole
 * bind flow, including this screen, which registers as a bind activity. Any other answer, or
 * unreadable text, shows the error toast and stays here.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldevex.BaseClass.NetThread;
import com.jaldevex.Parameter.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 找回密码：验证手机后设置新密码
 */
public class ResetPwdActivity extends Activity {

	private static final int ResetPwd = 1;

	EditText et_reset_pwd, et_reset_pwd_again;

	String phone;

	ProgressDialog Dialog = null;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_reset_pwd_ok:
				ResetPwd();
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

			case ResetPwd:
				if (Dialog != null) {
					Dialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getString("status_code").equals("0")) {
						Toast.makeText(getApplicationContext(), R.string.reset_pwd_ok,
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(ResetPwdActivity.this, LoginActivity.class));
						// Finishes every activity registered through addBindActivity, this one
						// included; LoginActivity was started just before and is not in that list.
						MyApplication.getInstance().exitBind();
					} else {
						Toast.makeText(getApplicationContext(), R.string.reset_pwd_error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.reset_pwd_error,
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addBindActivity(this);
		setContentView(R.layout.activity_reset_pwd);

		et_reset_pwd = (EditText) findViewById(R.id.et_reset_pwd);
		et_reset_pwd_again = (EditText) findViewById(R.id.et_reset_pwd_again);
		Button bt_reset_pwd_ok = (Button) findViewById(R.id.bt_reset_pwd_ok);
		bt_reset_pwd_ok.setOnClickListener(onClickListener);

		phone = getIntent().getStringExtra("phone");
	}

	/**
	 * 
	 * @description 两次输入一致时提交新密码
	 * 
	 */
	private void ResetPwd() {
		String pwd = et_reset_pwd.getText().toString();
		// Mismatched fields stop here with a toast and no request; the comparison is exact, so
		// trailing spaces count.
		if (!pwd.equals(et_reset_pwd_again.getText().toString())) {
			Toast.makeText(getApplicationContext(), R.string.reset_pwd_not_unanimous,
					Toast.LENGTH_SHORT).show();
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("password", pwd));
			Dialog = ProgressDialog.show(this, getString(R.string.Note), "密码提交中", true);
			// The phone goes into the query unencoded, while the password travels in the form
			// body.
			new Thread(new NetThread.putDataThread(handler, Config.URL + "password?mobile=" + phone,
					params, ResetPwd)).start();
		}
	}
}
