/*
 * Thin HTTP layer over HttpURLConnection. httpGet appends a query string, httpPost sends a form
 * body, requestPost puts encoded parameters in the URL and sends raw bytes, and getBytes fetches a
 * file. Every call goes through send, which writes an optional body, accepts only status 200 and
 * reads the whole response into memory; request then decodes those bytes as UTF-8. Every failure
 * is logged and returned as null, so callers check for null instead of catching exceptions. Each
 * call opens its own connection and disconnects it.
 */
package com.ralrebex.tv.net;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.util.URLHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 基于HttpURLConnection的请求，返回响应体；失败（异常或非200）返回null。
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	/**
	 * Milliseconds, used for both the connect and the read timeout, so a call can wait about 20 s
	 * at each stage.
	 */
	private static final int TIMEOUT = 20000;

	public String httpGet(String url, String params) {
		// No "?" is added for null or empty params; for example, url "h/x" with "a=1" gives
		// "h/x?a=1".
		String full = (params == null || params.length() == 0) ? url : url + "?" + params;
		return request("GET", full, null, null);
	}

	public String httpPost(String url, String params) {
		// A null params still makes a POST with an empty body, because send writes any non-null
		// body.
		byte[] body = params == null ? new byte[0] : params.getBytes(java.nio.charset.Charset.forName("UTF-8"));
		return request("POST", url, body, "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public String requestPost(String url, Map<String, String> params, byte[] body) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLHelper.encode(e.getKey())).append('=').append(URLHelper.encode(e.getValue()));
			}
		}
		// Parameters are URL-encoded and joined with &, in the map's iteration order. A null body
		// becomes empty bytes so the request still has output.
		String full = sb.length() == 0 ? url : url + "?" + sb;
		return request("POST", full, body == null ? new byte[0] : body, "application/octet-stream");
	}

	/** A GET of a file such as an image: its bytes, or null on failure. */
	public byte[] getBytes(String url) {
		return send("GET", url, null, null);
	}

	private String request(String method, String url, byte[] body, String contentType) {
		byte[] data = send(method, url, body, contentType);
		return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
	}

	private byte[] send(String method, String url, byte[] body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length streaming sends the length up front, so the connection does not
				// buffer the body itself.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200, 204 included, returns null without reading the body.
			if (code != HttpURLConnection.HTTP_OK) {
				Console.e(TAG, method + " " + url + " -> " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} catch (IOException e) {
			Console.e(TAG, method + " " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
