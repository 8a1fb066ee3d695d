/*
 * Turns vehicle-tracker data into Chinese user-facing text, and shows dialogs and toasts on the
 * Context given to the constructor. getUniAlertsDesc and getUniStatusDesc map JSON arrays of alert
 * and status codes to label strings that each end in a comma. getStatusDesc puts a motion or
 * offline prefix in front of those labels and trims the last comma. The other methods show a
 * no-reply dialog that offers to call the terminal's SIM, a terminal-error dialog, or a toast
 * saying why a command was refused in the current engine state.
 */
package com.jaldevex.BaseClass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.app.R;

import org.json.JSONArray;

public class MapManager {
	/**
	 * Alert codes are kept as strings because getUniAlertsDesc compares them with equals against
	 * each JSON array entry read as a string; each code maps to one label.
	 */
	String ALERT_SOS = "12289";
	String ALERT_OVERSPEED = "12290";
	String ALERT_VIRBRATE = "12291";
	String ALERT_MOVE = "12292";
	String ALERT_ALARM = "12293";
	String ALERT_INVALIDRUN = "12294";
	String ALERT_ENTERGEO = "12295";
	String ALERT_EXITGEO = "12296";
	String ALERT_CUTPOWER = "12297";
	String ALERT_LOWPOWER = "12298";
	String ALERT_GPSCUT = "12299";
	String ALERT_OVERDRIVE = "12300";
	String ALERT_INVALIDACC = "12301";
	String ALERT_INVALIDDOOR = "12302";
	
	/**
	 * Status codes checked by getUniStatusDesc in the same way.
	 */
	String STATUS_FORTIFY = "8193";
	String STATUS_LOCK = "8194";
	String STATUS_NETLOC = "8195";
	String STATUS_SLEEP = "8197";

	/**
	 * Used by every dialog, toast, layout inflater and the call intent, so it must be able to show
	 * windows, for example an Activity.
	 */
	Context mContext;

	public MapManager(Context context) {
		mContext = context;
	}
	
	//盲区处理
	public void ShowUnControlBack(String cmd,final String sim) {
		System.out.println("cmd = "
				+ cmd);

		// Html.fromHtml renders each paragraph on its own line in the inflated TextView, with the
		// command name first.
		String log = "<p>"
				+ cmd
				+ "指令无响应，可能是系统或第三方软件禁止客户端读取手机短信，如手机也未收到回复短信，请通过拨打终端SIM卡排查故障原因：</p><p>提示无法接通：终端处在GSM信号盲区，请稍后再使用；</p><p>提示欠费：请续费后使用；</p><p>接通或提示用户忙：SIM卡刚欠费处在能打入不能打出状态，请续费后再使用；也可能是通讯运营商原因造成短信延迟；</p><p>提示关机：终端故障，请检修。</p>";

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.system_note);
		View v = LayoutInflater.from(mContext).inflate(R.layout.down_note, null);
		TextView tv_down_log = (TextView) v.findViewById(R.id.tv_down_log);
		tv_down_log.setText(Html.fromHtml(log));
		dialog.setView(v);
		dialog.setPositiveButton("拨打终端SIM卡",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sim));
						mContext.startActivity(intent);
					}
				});
		dialog.setNegativeButton(R.string.cancle, null);
		dialog.show();
	}

	/**
	 * 转换报警内容
	 */
	public String getUniAlertsDesc(JSONArray jsonArray) {
		String UniAlertsDesc = "";
		// Codes not in the table are skipped, and an entry that cannot be read is logged while the
		// loop goes on. For example, ["12289","12298"] gives "紧急报警,低电压报警,"; the trailing comma is
		// left for getStatusDesc to trim. An empty array gives "".
		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				String str = jsonArray.getString(i);
				if (str.equals(ALERT_SOS)) {
					UniAlertsDesc += "紧急报警,";
				} else if (str.equals(ALERT_OVERSPEED)) {
					UniAlertsDesc += "超速报警,";
				} else if (str.equals(ALERT_VIRBRATE)) {
					UniAlertsDesc += "震动报警,";
				} else if (str.equals(ALERT_MOVE)) {
					UniAlertsDesc += "位移报警,";
				} else if (str.equals(ALERT_ALARM)) {
					UniAlertsDesc += "防盗器报警,";
				} else if (str.equals(ALERT_INVALIDRUN)) {
					UniAlertsDesc += "非法行驶报警,";
				} else if (str.equals(ALERT_ENTERGEO)) {
					UniAlertsDesc += "进围栏报警,";
				} else if (str.equals(ALERT_EXITGEO)) {
					UniAlertsDesc += "出围栏报警,";
				} else if (str.equals(ALERT_CUTPOWER)) {
					UniAlertsDesc += "剪线报警,";
				} else if (str.equals(ALERT_LOWPOWER)) {
					UniAlertsDesc += "低电压报警,";
				} else if (str.equals(ALERT_GPSCUT)) {
					UniAlertsDesc += "GPS断线报警,";
				} else if (str.equals(ALERT_OVERDRIVE)) {
					UniAlertsDesc += "疲劳驾驶报警,";
				} else if (str.equals(ALERT_INVALIDACC)) {
					UniAlertsDesc += "非法点火报警,";
				} else if (str.equals(ALERT_INVALIDDOOR)) {
					UniAlertsDesc += "非法开门报警,";
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return UniAlertsDesc;
	}

	/**
	 * 转换状态内容
	 */
	public String getUniStatusDesc(JSONArray jsonArray) {
		String UniStatusDesc = "";
		// Works like getUniAlertsDesc: known codes add a comma-terminated label, and unknown ones
		// add nothing.
		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				String str = jsonArray.getString(i);
				if (str.equals(STATUS_FORTIFY)) {
					UniStatusDesc += "设防,";
				} else if (str.equals(STATUS_LOCK)) {
					UniStatusDesc += "锁车,";
				} else if (str.equals(STATUS_NETLOC)) {
					UniStatusDesc += "基站定位,";
				} else if (str.equals(STATUS_SLEEP)) {
					UniStatusDesc += "省电状态,";
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return UniStatusDesc;
	}

	/**
	 * 获取车状态
	 */
	public String getStatusDesc(String Rec_time, int gps_flag, int speed,String UniStatusDesc, String UniAlertsDesc) {
		System.out.println(Rec_time+"1"+gps_flag+"2"+speed+"3"+UniStatusDesc+"4"+UniAlertsDesc+"5");
		String Status = "";

		// A difference below 10 counts as online; anything else shows the offline text from
		// ShowOfflineTime.
		final long time = GetSystem.GetTimeDiff(Rec_time);
		if (time < 10) {
			// With an even gps_flag, a speed over 10 reports moving and appends the speed. With an
			// odd gps_flag, a speed over 10 reports the blind zone instead. A speed of exactly 10
			// counts as stationary in both cases.
			if (gps_flag % 2 == 0) {

				if (speed > 10) {
					Status = "行驶," + UniStatusDesc + UniAlertsDesc + " "
							+ speed + "公里/小时";
				} else {
					Status = "静止," + UniStatusDesc + UniAlertsDesc;
				}
			} else {
				if (speed > 10) {
					Status = "盲区," + UniStatusDesc + UniAlertsDesc;
				} else {
					Status = "静止," + UniStatusDesc + UniAlertsDesc;
				}
			}
		} else {
			Status = "离线" + GetSystem.ShowOfflineTime(time);
		}
		// Removes the comma left by the label strings, for example "静止,设防," becomes "静止,设防". When
		// both label strings are empty, "静止," becomes "静止".
		if (Status.endsWith(",")) {
			Status = Status.substring(0, Status.length() - 1);
		}
		return Status;
	}

	/**
	 * 当前车辆状态下不能执行操作的提示信息
	 */
	public void ToastCar(int cmd, String is_start) {

		// is_start must be non-null. "0" shows the engine-off message whatever cmd is, "1" means
		// started, and any other value is treated as remote start.
		if (is_start.equals("0")) {
			Toast.makeText(mContext, "车辆处于熄火状态, 不能进行此操作",
					Toast.LENGTH_SHORT).show();
		} else if (is_start.equals("1")) {
			String resultString = "失败，当前为启动状态。";
			// cmd 0 shows a generic refusal. 1, 2 and 3 put lock, unlock or remote start in front
			// of the failure text. Any other cmd shows nothing.
			switch (cmd) {
			case 0:
				Toast.makeText(mContext, "车辆处于启动状态, 不能进行此操作",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				resultString = "锁车" + resultString;
				Toast.makeText(mContext, resultString, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				resultString = "开锁" + resultString;
				Toast.makeText(mContext, resultString, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				resultString = "远程启动" + resultString;
				Toast.makeText(mContext, resultString, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		} else {
			// Same mapping from cmd to message as in the started branch, but with remote-start
			// wording.
			String resultString = "失败，当前为远程启动状态。";
			switch (cmd) {
			case 0:
				Toast.makeText(mContext, "车辆处于远程启动状态, 不能进行此操作",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				resultString = "锁车" + resultString;
				Toast.makeText(mContext, resultString, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				resultString = "开锁" + resultString;
				Toast.makeText(mContext, resultString, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				resultString = "远程启动" + resultString;
				Toast.makeText(mContext, resultString, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 终端错误提示
	 */
	public void ShowTerminalSmsOk() {
		// Shows a fixed error message with only a confirm button, which just dismisses the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.system_note)
				.setMessage(R.string.Terminal_error)
				.setNegativeButton(R.string.Sure, null).show();
	}
}
