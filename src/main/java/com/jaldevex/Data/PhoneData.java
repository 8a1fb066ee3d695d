/*
 * Holds one phone number, shown as a row by CallPhoneAdapter.
 */
package com.jaldevex.Data;

/**
 * 电话薄中的一个号码
 */
public class PhoneData {
	String phone;

	public String getPhone() {
		return phone;
	}
}
