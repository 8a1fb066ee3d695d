/*
 * On opening, requests the customer's vehicles using the Config session and mirrors them into the
 * local wise_unicom_zwc table that offline control reads. Its two buttons open OfflineActivity and
 * RecommendActivity. The reply returns on the main thread as a GetVehicle message, and SaveVehicle
 * stores it.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.jaldevex.BaseClass.NetThread;
import com.jaldevex.Parameter.Config;
import com.jaldevex.sql.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：取得客户的车辆存入本地，供离线控制使用；进入离线控制和推荐好友。
 */
public class MainActivity extends Activity {

	private static final int GetVehicle = 1;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_control:
				startActivity(new Intent(MainActivity.this, OfflineActivity.class));
				break;

			case R.id.rl_perf_recommend:
				startActivity(new Intent(MainActivity.this, RecommendActivity.class));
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

			case GetVehicle:
				SaveVehicle(msg.obj.toString());
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.main);

		Button iv_control = (Button) findViewById(R.id.iv_control);
		iv_control.setOnClickListener(onClickListener);
		Button rl_perf_recommend = (Button) findViewById(R.id.rl_perf_recommend);
		rl_perf_recommend.setOnClickListener(onClickListener);

		// The path customer/{cust_id}/vehicle carries auth_code as a query parameter. Both come
		// from Config, so LoginActivity must already have filled them.
		String url = Config.URL + "customer/" + Config.cust_id + "/vehicle?auth_code=" + Config.auth_code;
		new Thread(new NetThread.GetDataThread(handler, url, GetVehicle)).start();
	}

	/**
	 * 
	 * @description 用服务器的车辆替换本地 wise_unicom_zwc 中的车辆
	 * 
	 */
	private void SaveVehicle(String result) {
		try {
			// Parsing comes before the delete, so an empty or unreadable reply leaves the old rows
			// in place.
			JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
			DBHelper dbHelper = new DBHelper(this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// All rows are removed first, so the table holds only the cars of this reply. A car
			// missing obj_id, obj_name, serial or sim throws mid-loop and leaves only the cars
			// before it.
			db.delete("wise_unicom_zwc", null, null);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonCar = jsonArray.getJSONObject(i);
				JSONObject info = new JSONObject();
				// info is a JSON object with the single key isATerminal, computed from mdt_name or
				// from null when that key is absent; the url column is never set here.
				info.put("isATerminal", OfflineActivity.isATerminal(jsonCar.optString("mdt_name", null)));
				ContentValues values = new ContentValues();
				values.put("obj_id", jsonCar.getString("obj_id"));
				values.put("obj_name", jsonCar.getString("obj_name"));
				values.put("serial", jsonCar.getString("serial"));
				values.put("sim", jsonCar.getString("sim"));
				values.put("info", info.toString());
				db.insert("wise_unicom_zwc", null, values);
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
