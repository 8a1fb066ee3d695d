package com.jaldevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevex.Parameter.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class RecommendTest extends AppTest {

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void submit(RecommendAddActivity add, String phone, String name) {
		type(add, R.id.et_recommend_add_phone, phone);
		type(add, R.id.et_recommend_add_name, name);
		click(add, R.id.bt_recommend_sms_add);
	}

	@Test
	public void addsARecommendationThatTheListThenShows() {
		MainActivity main = loginToMain();
		click(main, R.id.rl_perf_recommend);
		RecommendActivity list = next(main, RecommendActivity.class);
		await(() -> list.listView.getAdapter() != null);
		assertEquals(0, list.listView.getCount());

		click(list, R.id.bt_recommend_add);
		ShadowActivity.IntentForResult forAdd = shadowOf(list).getNextStartedActivityForResult();
		RecommendAddActivity add = Robolectric.buildActivity(RecommendAddActivity.class, forAdd.intent).setup().get();
		submit(add, "13911112222", "李四");
		awaitToast(string(R.string.recommend_sms_ok));
		click(add, R.id.bt_recommend_sms_back);
		shadowOf(list).receiveResult(forAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		await(() -> list.listView.getCount() == 1);
		View row = list.listView.getAdapter().getView(0, null, list.listView);
		assertEquals("13911112222", text(row, R.id.tv_recommend_phone));
		assertEquals("李四", text(row, R.id.tv_recommend_name));
		assertEquals("推荐成功", text(row, R.id.tv_recommend_status));
		assertTrue(text(row, R.id.tv_recommend_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		add = Robolectric.buildActivity(RecommendAddActivity.class, forAdd.intent).setup().get();
		submit(add, "13911112222", "李四");
		awaitToast(string(R.string.recommend_sms_phone_recommned));
	}

	@Test
	public void showsTheFirstFailingCheckOfTheForm() {
		Config.account = ACCOUNT;
		Config.cust_name = "王五";
		RecommendAddActivity add = Robolectric.buildActivity(RecommendAddActivity.class).setup().get();
		submit(add, "", "");
		awaitToast(string(R.string.recommend_sms_phone_null));
		submit(add, "1391111222", "");
		awaitToast(string(R.string.recommend_sms_name_null));
		submit(add, "1391111222", "李四");
		awaitToast(string(R.string.recommend_sms_phone_error));
	}

	@Test
	public void renamesTheCustomerOnBothServersWhileTheNameIsTheAccount() {
		loginToMain();
		RecommendAddActivity add = Robolectric.buildActivity(RecommendAddActivity.class).setup().get();
		await(() -> dialog().findViewById(R.id.et_change_name) != null);
		((EditText) dialog().findViewById(R.id.et_change_name)).setText("张三");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("张三", Config.cust_name);
		assertTrue(add.tv_recommend_sms_message.getText().toString().contains("您的好友张三向您推荐"));
		await(() -> call("GET", "customer/2001", null).contains("\"cust_name\":\"张三\",\"cust_type\":\"1\""));
		await(() -> call("GET", "business/customer/1001", null).contains("\"cust_name\":\"张三\""));
	}
}
