/*
 * Builds one DefaultHttpClient on first use and returns that same instance afterwards, so cookies
 * set by one request go out with the next. clearCookies empties that store without rebuilding the
 * client.
 */
package com.dortevio.cd.sales.client.generalutils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

import java.net.ProxySelector;

/**
 * 共用的 HttpClient：它的 CookieStore 保存登录会话，所有 Http 事件和 doHttpPost 都通过它发送
 */
public class HttpUtils {

	/**
	 * Used for both connecting and waiting for data, so a stalled request fails after about 30
	 * seconds.
	 */
	private static final int TIMEOUT_MILLIS = 30 * 1000;

	private static DefaultHttpClient httpClient;

	/**
	 * Synchronized so two threads calling at once cannot build two clients with separate cookie
	 * stores.
	 */
	public static synchronized DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
			// Only http on port 80 and https on 443 are registered, so a URL with any other scheme
			// cannot be executed.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// Several threads (the event worker, doHttpPost callers) share the client.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
			// Routes follow the system proxy settings (http.proxyHost/http.proxyPort and the https ones).
			httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
		}
		return httpClient;
	}

	/**
	 * 清除会话 Cookie，登录前调用
	 */
	public static void clearCookies() {
		// Goes through getHttpClient, so calling it before any request creates the client with an
		// empty store.
		getHttpClient().getCookieStore().clear();
	}
}
