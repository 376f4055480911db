/*
 * Sends one request per task. doInBackground opens the connection for the first URL, writes the
 * body through the overridable write method and reads the whole response as UTF-8 text.
 * onPostExecute then reports either the IOException or the text to the listener on the UI thread.
 * The static helpers open, serverUrl, encode, read and copy are also used by ShareApi,
 * AsyncImageLoader and WebViewActivity.
 */
package com.inter.sharesdk.net;

import android.os.AsyncTask;

import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * @Description 异步请求：参数以表单形式提交到 execute(url)，结果在 UI 线程回调
 */
public class HttpAsyncTask extends AsyncTask<String, Void, String> {

	/** 指向服务器的设置，例如 http://127.0.0.1:8123；未设置时按原地址请求 */
	public static final String SERVER_PROPERTY = "sharesdk.server";

	private InterParameters params;
	private String method;
	private RequestListener listener;
	/**
	 * Set on the background thread and read in onPostExecute; when it is set, onComplete is not
	 * called.
	 */
	private IOException ioException;

	public HttpAsyncTask(InterParameters params, String method, RequestListener listener) {
		this.params = params;
		this.method = method;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection conn = open(urls[0]);
			conn.setRequestMethod(method);
			// Output is enabled for every method, because write always opens the output stream.
			conn.setDoOutput(true);
			write(conn, params);
			return read(conn);
		} catch (IOException e) {
			ioException = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (ioException != null) {
			listener.onIOException(ioException);
		} else {
			listener.onComplete(result);
		}
	}

	/**
	 * 写出请求体：表单；上传文件的请求（ShareApi）改写为 multipart
	 */
	protected void write(HttpURLConnection conn, InterParameters params) throws IOException {
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(encode(params).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * 设置了 sharesdk.server 时，请求发往该服务器，保留原地址的路径和参数
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		try {
			// getFile keeps the path and query, so with the property set, a request for
			// /api/app/search?x=1 on any host goes to the property value followed by that same
			// path and query.
			return server + new URL(url).getFile();
		} catch (IOException e) {
			return url;
		}
	}

	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		// The connect timeout is 10 s and each read times out after 30 s; a timeout arrives as an
		// IOException through onIOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	public static String encode(InterParameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; params != null && i < params.size(); i++) {
			// Null values are skipped and '&' is added only between written pairs, so [a=1,
			// b=null, c=2] encodes as a=1&c=2.
			if (params.getValue(i) == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(params.getValue(i), "UTF-8"));
		}
		return sb.toString();
	}

	public static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
