/*
 * Keeps the single Application instance in a static field, plus two lists of open activities, so
 * any screen can finish a group of them. exitBind closes only the bind and reset flow; exit closes
 * that flow and then every other registered screen. Activities must register themselves, and the
 * lists hold them until one of these calls clears them.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，以便一次关闭
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	/** 所有页面 */
	private List<Activity> activities = new ArrayList<Activity>();
	/** 绑定手机、找回密码、注册设备流程的页面 */
	private List<Activity> bindActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Returns null until the Application's onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void addBindActivity(Activity activity) {
		bindActivities.add(activity);
	}

	/** 关闭所有页面 */
	public void exit() {
		exitBind();
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/** 关闭绑定和注册流程的页面 */
	public void exitBind() {
		for (Activity activity : bindActivities) {
			activity.finish();
		}
		bindActivities.clear();
	}
}
