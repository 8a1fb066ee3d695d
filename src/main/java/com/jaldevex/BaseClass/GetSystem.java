/*
 * Formats times and command names for display: converts server UTC timestamps to local strings,
 * counts minutes since a local timestamp, spells minute counts as days, hours and minutes, and
 * reads the Wi‑Fi MAC. Both time methods go through parse, so unparseable text raises
 * IllegalArgumentException carrying that text.
 */
package com.jaldevex.BaseClass;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间转换、指令名称、本机MAC地址
 */
public class GetSystem {
	/**
	 * Indexed by the type argument of ChangeTime, so only 0, 1 and 2 are valid.
	 */
	private static final String[] TIME_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy-MM-dd HH:mm" };

	/**
	 * 把服务器的UTC时间 yyyy-MM-dd'T'HH:mm:ss.SSS'Z' 转为本地时间。type 0: yyyy-MM-dd HH:mm:ss，1:
	 * yyyy-MM-dd，2: yyyy-MM-dd HH:mm。时间无法解析时抛出 IllegalArgumentException。
	 */
	public static String ChangeTime(String time, int type) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The output formatter uses the device's default time zone, so 16:30 UTC prints as 00:30
		// of the next day on a UTC+8 device.
		return new SimpleDateFormat(TIME_FORMATS[type], Locale.US).format(parse(utc, time));
	}

	/**
	 * 本地时间 yyyy-MM-dd HH:mm:ss 到现在的分钟数
	 */
	public static long GetTimeDiff(String time) {
		Date date = parse(new SimpleDateFormat(TIME_FORMATS[0], Locale.US), time);
		return (System.currentTimeMillis() - date.getTime()) / 60000;
	}

	private static Date parse(SimpleDateFormat format, String time) {
		try {
			return format.parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}

	/**
	 * 离线时长，如 1天2小时5分钟；为零的天、小时不显示
	 */
	public static String ShowOfflineTime(long minutes) {
		String str = minutes % 60 + "分钟";
		if (minutes >= 60) {
			str = minutes / 60 % 24 + "小时" + str;
		}
		// 1565 minutes gives 5分钟, then 26 % 24 = 2 hours, then 1 day: 1天2小时5分钟. From 60 minutes up
		// the hour part always shows, so 1445 gives 1天0小时5分钟.
		if (minutes >= 1440) {
			str = minutes / 1440 + "天" + str;
		}
		return str;
	}

	/**
	 * 指令代码对应的名称
	 */
	public static String GetCmdName(String cmd) {
		if (cmd.equals("SF")) {
			return "设防";
		} else if (cmd.equals("CF")) {
			return "撤防";
		} else if (cmd.equals("GS")) {
			return "关锁";
		} else if (cmd.equals("KS")) {
			return "开锁";
		} else if (cmd.equals("QD")) {
			return "启动";
		} else if (cmd.equals("XH")) {
			return "熄火";
		} else if (cmd.equals("DW")) {
			return "定位";
		}
		return "";
	}

	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}
