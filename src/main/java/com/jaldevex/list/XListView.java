/*
 * A ListView subclass built only from layout XML, through its (Context, AttributeSet) constructor;
 * all list behaviour is inherited from ListView unchanged.
 */
package com.jaldevex.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件。下拉刷新和上拉加载的头尾视图未实现，唯一的调用者把两者都关闭，故为普通列表。
 */
public class XListView extends ListView {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
	}
}
