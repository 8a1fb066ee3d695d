/*
 * Keeps process-wide mutable state in static fields: server base URLs, the shared-preferences
 * name, screen-mode codes and the session that LoginActivity fills after a successful login. Other
 * screens read these fields directly, so the session strings stay empty until login, and the tests
 * reassign the URLs before each run.
 */
package com.jaldevex.Parameter;

import com.jaldevex.Data.AllCars;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局配置与登录会话
 */
public class Config {
	/** API服务器、业务服务器、终端状态服务器：指向本机的替代服务器 */
	public static String URL = "http://127.0.0.1:8080/";
	public static String businessUrl = "http://127.0.0.1:8080/business/";
	public static String deviceUrl = "http://127.0.0.1:8080/";

	/** 服务短信的发送号码 */
	public static String Gateway = "1065502710";
	public static String sharedPreferencesName = "jaldevex";

	/** 绑定手机、找回密码 */
	public static final int BindPhone = 1;
	public static final int ResetPhone = 2;

	public static String reg_auth_code = "reg_auth_code";
	public static String number_type = "1";
	public static String Business_auth_code = "business_auth_code";

	/** 登录后设置 */
	public static String account = "";
	public static String auth_code = "";
	public static String cust_id = "";
	public static String vcs_cust_id = "";
	public static String cust_name = "";

	public static int index = 0;
	public static List<AllCars> carDatas = new ArrayList<AllCars>();
}
