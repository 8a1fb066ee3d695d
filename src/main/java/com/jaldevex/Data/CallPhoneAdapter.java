/*
 * Feeds a ListView one row per PhoneData and shows its phone number as the row text; the list is
 * kept by reference, so later changes to it appear only after the adapter is told the data
 * changed.
 */
package com.jaldevex.Data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 电话列表
 */
public class CallPhoneAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	List<PhoneData> phoneDatas;

	public CallPhoneAdapter(Context context, List<PhoneData> phoneDatas) {
		mInflater = LayoutInflater.from(context);
		this.phoneDatas = phoneDatas;
	}

	@Override
	public int getCount() {
		return phoneDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return phoneDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the cast below works because the root of
		// simple_list_item_1 is a TextView.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(phoneDatas.get(position).getPhone());
		return convertView;
	}
}
