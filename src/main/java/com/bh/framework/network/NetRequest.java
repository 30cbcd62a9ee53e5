/*
 * Every request goes through request(): open() applies the cig.server rewrite and the timeouts, a
 * non-null body turns the call into a POST, and the reply is read as UTF-8 text.
 */
package com.bh.framework.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bh.cig.utils.Global;
import com.bh.framework.utils.PackageUtils;
import com.bh.framework.utils.SystemConfing;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 网络请求（HttpURLConnection）。异常不在这里处理，由NetUpdatesTask按类型转换成错误码。
 * 系统属性cig.server（如http://127.0.0.1:8089）设置后，请求发往该地址，保留原URL的路径和参数。
 */
public class NetRequest {

	private static final int TIMEOUT = 20000;

	private static NetRequest instance;

	private Context context;

	private NetRequest(Context context) {
		// Keeping the application context stops the static singleton from holding an activity
		// alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized NetRequest getInstance(Context context) {
		if (instance == null) {
			instance = new NetRequest(context);
		}
		return instance;
	}

	public boolean isWifiEnabled() {
		// Tells whether Wi-Fi is switched on, not whether it is connected.
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	public boolean isNetworkConnected() {
		return SystemConfing.isNetworkConnected(context);
	}

	/**
	 * GET请求，url原样发出
	 */
	public String getRequest4Str(String url) throws Exception {
		return request(url, null, null);
	}

	/**
	 * 表单POST请求（UTF-8）
	 */
	public String postRequest(List<NameValuePair> params, String url) throws Exception {
		return request(url, URLEncodedUtils.format(params, Global.UTF8),
				"application/x-www-form-urlencoded; charset=" + Global.UTF8);
	}

	/**
	 * json串POST请求
	 */
	public String postRequest(String params, String url) throws Exception {
		// A null json string still sends a POST, with an empty body.
		return request(url, params == null ? "" : params, "application/json; charset=" + Global.UTF8);
	}

	/**
	 * cig.server设置时换成该地址，保留路径和参数
	 */
	public static String serverUrl(String url) throws MalformedURLException {
		String server = System.getProperty("cig.server");
		// The url is parsed only when cig.server is set; getFile keeps the path and query but
		// drops any fragment, so a url ending in /list?page=2 becomes the server value followed by
		// /list?page=2.
		return server == null ? url : server + new URL(url).getFile();
	}

	/**
	 * 打开连接（图片下载也用）
	 */
	static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		// The limit is 20 seconds for connecting and 20 for reading; a timeout reaches the caller
		// as an exception.
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private String request(String url, String body, String contentType) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(Global.UTF8));
				out.close();
			}
			// The body is always decoded as UTF-8, whatever charset the server states;
			// HttpURLConnection throws from getInputStream on an error status, so those replies
			// reach the caller as exceptions.
			return new String(PackageUtils.read(conn.getInputStream()), Global.UTF8);
		} finally {
			conn.disconnect();
		}
	}
}
