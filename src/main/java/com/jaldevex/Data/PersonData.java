/*
 * Carries four customer-profile strings: the annual inspection alert and date, the customer type
 * and the contact. Each has a plain getter and setter, nothing is parsed or checked, and each
 * field stays null until set.
 */
package com.jaldevex.Data;

/**
 * 客户资料
 */
public class PersonData {
	String annual_inspect_alert;
	String annual_inspect_date;
	String cust_type;
	String contacter;

	public String getAnnual_inspect_alert() {
		return annual_inspect_alert;
	}
	public void setAnnual_inspect_alert(String annual_inspect_alert) {
		this.annual_inspect_alert = annual_inspect_alert;
	}
	public String getAnnual_inspect_date() {
		return annual_inspect_date;
	}
	public void setAnnual_inspect_date(String annual_inspect_date) {
		this.annual_inspect_date = annual_inspect_date;
	}
	public String getCust_type() {
		return cust_type;
	}
	public void setCust_type(String cust_type) {
		this.cust_type = cust_type;
	}
	public String getContacter() {
		return contacter;
	}
	public void setContacter(String contacter) {
		this.contacter = contacter;
	}
}
