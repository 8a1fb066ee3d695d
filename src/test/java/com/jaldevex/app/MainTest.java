package com.jaldevex.app;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;

import com.jaldevex.sql.DBHelper;

import org.junit.Test;

public class MainTest extends AppTest {

	@Test
	public void storesTheCustomersCarsForTheControlScreen() {
		MainActivity main = loginToMain();
		OfflineActivity offline = openControl(main);
		Cursor cursor = new DBHelper(main).getReadableDatabase().rawQuery(
				"select obj_id, obj_name, serial, sim, info from wise_unicom_zwc order by obj_id", null);
		cursor.moveToFirst();
		assertEquals("3001|京A12345|W11000001|13900000001|{\"isATerminal\":true}", row(cursor));
		cursor.moveToNext();
		assertEquals("3002|京B67890|T80000002|13900000002|{\"isATerminal\":false}", row(cursor));
		cursor.close();

		assertEquals(View.VISIBLE, offline.s_car.getVisibility());
		assertEquals(2, offline.s_car.getCount());
		assertEquals("京B67890", offline.s_car.getItemAtPosition(1));
	}

	static String row(Cursor cursor) {
		return cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|"
				+ cursor.getString(3) + "|" + cursor.getString(4);
	}
}
