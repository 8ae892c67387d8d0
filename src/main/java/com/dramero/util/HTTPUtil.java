package com.dramero.util;

import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Calls to the OA server. Each call POSTs the pairs as a form to the server's base URL plus the
 * path and reads the JSON reply {"success":..,"msg":..,"data"|"obj":..}. The session cookie
 * COMMON_DATA.strCookie (the JSESSIONID value) goes with every call; a call made with
 * keepSession = true (the login) stores the JSESSIONID the reply sets. A failed transport, a
 * reply other than 200 or a reply that is not JSON gives state false and errInfo "网络错误".
 */
public class HTTPUtil {
	private static final String NET_ERROR = "网络错误";

	/**
	 * app/*.action and other paths under ChatSDK.getHttpBaseUrl().
	 */
	public static HttpRequestionState HTTPRequstionWrapper(String path, List<BasicNameValuePair> params,
			boolean keepSession) {
		return post(ChatSDK.getHttpBaseUrl() + path, params, keepSession);
	}

	/**
	 * The same call; the fourth argument is false at every caller and changes nothing.
	 */
	public static HttpRequestionState HTTPRequstionWrapper(String path, List<BasicNameValuePair> params,
			boolean keepSession, boolean unused) {
		return post(ChatSDK.getHttpBaseUrl() + path, params, keepSession);
	}

	/**
	 * restapi/* paths under ChatSDK.getHttpOABaseUrl().
	 */
	public static HttpRequestionState HTTPRequstionWrapper4OA(String path, List<BasicNameValuePair> params,
			boolean keepSession) {
		return post(ChatSDK.getHttpOABaseUrl() + path, params, keepSession);
	}

	private static HttpRequestionState post(String url, List<BasicNameValuePair> params, boolean keepSession) {
		HttpRequestionState result = new HttpRequestionState();
		result.state = false;
		result.errInfo = NET_ERROR;
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (BasicNameValuePair pair : params) {
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (COMMON_DATA.strCookie != null && COMMON_DATA.strCookie.length() > 0) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + COMMON_DATA.strCookie);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return result;
			}
			if (keepSession) {
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
					if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie"))
						continue;
					for (String cookie : header.getValue()) {
						String first = cookie.split(";")[0].trim();
						if (first.startsWith("JSESSIONID=")) {
							COMMON_DATA.strCookie = first.substring("JSESSIONID=".length());
						}
					}
				}
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				text.write(buf, 0, n);
			}
			in.close();
			JSONObject reply = new JSONObject(text.toString("UTF-8"));
			result.jsonObject = reply;
			result.state = reply.optBoolean("success", false);
			result.errInfo = reply.optString("msg", "");
		} catch (Throwable e) {
			result.state = false;
			result.errInfo = NET_ERROR;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}
}
