/*
 * Runs one HTTP request per Runnable and hands the reply body to a Handler. The three public
 * subclasses only fix the method, and GET sends no body. Callers wrap an instance in a Thread and
 * start it. The Handler then receives a Message whose what is the caller's code and whose obj is
 * the UTF-8 reply text, or an empty string after any failure.
 */
package com.jaldevex.BaseClass;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求线程：把服务器的回复作为 Message 的 obj 发给 handler，请求失败时为 ""
 */
public class NetThread {

	public static class GetDataThread extends DataThread {
		public GetDataThread(Handler handler, String url, int what) {
			super(handler, url, "GET", null, what);
		}
	}

	public static class postDataThread extends DataThread {
		public postDataThread(Handler handler, String url, List<NameValuePair> params, int what) {
			super(handler, url, "POST", params, what);
		}
	}

	public static class putDataThread extends DataThread {
		public putDataThread(Handler handler, String url, List<NameValuePair> params, int what) {
			super(handler, url, "PUT", params, what);
		}
	}

	/**
	 * Not a Thread itself: run executes on whatever thread starts it, and only the Message crosses
	 * to the Handler's looper.
	 */
	static class DataThread implements Runnable {
		Handler handler;
		String url;
		String method;
		List<NameValuePair> params;
		int what;

		DataThread(Handler handler, String url, String method, List<NameValuePair> params, int what) {
			this.handler = handler;
			this.url = url;
			this.method = method;
			this.params = params;
			this.what = what;
		}

		/** 以表单（UTF-8）发送 params，回复作为 obj */
		@Override
		public void run() {
			String result = "";
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod(method);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				if (params != null) {
					StringBuilder body = new StringBuilder();
					for (NameValuePair param : params) {
						if (body.length() > 0) {
							body.append('&');
						}
						// A null value is sent as an empty field, and names and values are
						// URL-encoded, so the pairs (user_name, a b) and (password, x&y) become
						// user_name=a+b&password=x%26y.
						String value = param.getValue() == null ? "" : param.getValue();
						body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
								.append(URLEncoder.encode(value, "UTF-8"));
					}
					// Output must be enabled and the headers set before getOutputStream, because
					// opening that stream starts the request.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
				}
				// An HTTP error status makes getInputStream throw, so only successful replies are
				// read; the body is decoded as UTF-8 whatever charset the server declares.
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				result = bytes.toString("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = handler.obtainMessage(what, result);
			handler.sendMessage(message);
		}
	}
}
