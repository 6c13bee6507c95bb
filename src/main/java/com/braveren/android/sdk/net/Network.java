/*
 * Sends a form-encoded POST on a new thread and hands the outcome back through a Handler, so
 * callers see the result on that Handler's looper rather than on the network thread. Success posts
 * what 1 with the body as UTF-8 text. Any exception, including the IOException that getInputStream
 * throws for an HTTP error status, posts what -1.
 */
package com.braveren.android.sdk.net;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Network {
	/**
	 * 后台 POST 请求：成功 what=1，obj 为返回内容；网络错误 what=-1
	 */
	public static void makeStringReq(final String url, final RequestParams params, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					// RequestParams keeps insertion order, so the fields are sent in the order
					// they were put.
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (body.length() > 0)
							body.append('&');
						// For example, {a=1, b=x y} becomes a=1&b=x+y, and a null value is sent as
						// the text null.
						body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream result = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int n; (n = in.read(buffer)) > 0;)
						result.write(buffer, 0, n);
					in.close();
					handler.obtainMessage(1, result.toString("UTF-8")).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
}
