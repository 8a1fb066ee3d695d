/*
 * Base for the Robolectric tests that drive the real activities end to end. Before each test it
 * starts ApiServer on a free port, points every Config URL at it and registers SmsInbox for the
 * sms authority; after each test it stops the server. The static helpers type into views, click,
 * and press dialog buttons. await and next keep running the main looper while replies from
 * NetThread threads arrive, so a flow can be followed from screen to screen.
 */
package com.jaldevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.jaldevex.Parameter.Config;
import com.jaldevex.sql.DBHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

/** Plays the host: the stand-in server on a free port, the SMS inbox, and waits for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String ACCOUNT = "13800138000", PASSWORD = "123456";
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server address.
		server = ApiServer.start(0);
		Config.URL = Config.deviceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Config.businessUrl = Config.URL + "business/";
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, as replies arrive from network threads. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper delivers the Messages that network threads posted to activity
			// handlers; without it no reply would ever be handled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// Polls every 10 ms for at most 10 s, checking after each idle, so a condition that
			// already holds returns at once.
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity that `from` starts, checks its class, and opens it. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Peeking waits without consuming the intent; getNextStartedActivity then removes it, so
		// the next call waits for a later start.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building with the started intent keeps its extras, which the new screen reads in
		// onCreate.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idled so that work posted by the click, such as a dialog being shown, is done before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Logs the seeded user in from the launcher with a bound phone, and opens MainActivity. */
	static MainActivity loginToMain() {
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.sharedPreferencesName, 0).edit()
				.putBoolean("isBangDingMac", true).commit();
		return next(login(PASSWORD), MainActivity.class);
	}

	/** Opens the launcher and logs in as the seeded user with this password. */
	static LoginActivity login(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_account, ACCOUNT);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
		return login;
	}

	/** Opens the offline control screen from MainActivity's entry, once the cars are stored. */
	static OfflineActivity openControl(MainActivity main) {
		// Waits for exactly two stored vehicles, the count the seeded customer's reply must
		// produce before MainActivity's save is complete.
		await(() -> DatabaseUtils.queryNumEntries(new DBHelper(main).getReadableDatabase(), "wise_unicom_zwc") == 2);
		click(main, R.id.iv_control);
		return next(main, OfflineActivity.class);
	}

	/** A new unread SMS in the inbox, as the phone's SMS app stores it. */
	static void receiveSms(String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in's answer to a request made outside the app. */
	static String call(String method, String path, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Config.URL + path).openConnection();
			connection.setRequestMethod(method);
			if (form != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes("UTF-8"));
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The SMS inbox: unread messages, newest first. */
	public static class SmsInbox extends ContentProvider {
		final List<String[]> messages = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "address", "body" });
			// Ignores projection, selection and order: every stored message is returned, newest
			// first, with its list index as _id.
			for (int i = messages.size() - 1; i >= 0; i--) {
				cursor.addRow(new Object[] { i, messages.get(i)[0], messages.get(i)[1] });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			messages.add(new String[] { values.getAsString("address"), values.getAsString("body") });
			return Uri.withAppendedPath(uri, String.valueOf(messages.size()));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// update and delete change nothing and report zero rows, so stored messages are never
			// marked read or removed during a test.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}
}
