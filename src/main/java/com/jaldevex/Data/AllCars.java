/*
 * Holds one vehicle for offline control, with fields named like the wise_unicom_zwc columns;
 * Config.carDatas keeps a list of them, and each field stays null until its setter runs.
 */
package com.jaldevex.Data;

/**
 * 离线控制用的车辆信息
 */
public class AllCars {
	String obj_id;
	String obj_name;
	String url;
	String serial;
	String sim;

	public String getObj_id() {
		return obj_id;
	}
	public void setObj_id(String obj_id) {
		this.obj_id = obj_id;
	}
	public String getObj_name() {
		return obj_name;
	}
	public void setObj_name(String obj_name) {
		this.obj_name = obj_name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public String getSim() {
		return sim;
	}
	public void setSim(String sim) {
		this.sim = sim;
	}
}
