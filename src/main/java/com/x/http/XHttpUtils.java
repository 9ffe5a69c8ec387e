/*
 * Builds OkHttpClients with this package's DNS, socket factory, logging listener and timeouts, and
 * offers a lazily created shared XHttp through static methods. The shared instance in sXHttp is
 * guarded by the class lock, replaced by init and bindClient, cleared by unbindClient, and
 * separate from the one OkHttpUtils keeps. bindLog and getLog attach and read the StringBuilder
 * tag that XEventListener appends to.
 */
package com.x.http;

import android.os.Build;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class XHttpUtils {
    private static final String TAG = "XHttpUtils";
    private static XHttp sXHttp;

    public static OkHttpClient createClient() {
        return createClient(10000);
    }

    public static OkHttpClient createClient(long timeout) {
        // 0 for write and read means newClientBuilder leaves both at the library defaults.
        return createClient(timeout, 0, 0);
    }

    public static OkHttpClient createClient(long timeout, long writeTimeout, long readTimeout) {
        return newClientBuilder(timeout, writeTimeout, readTimeout).build();
    }

    public static OkHttpClient.Builder newClientBuilder(long timeout, long writeTimeout, long readTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // A custom SSL factory is tried only when the device model equals P768, ignoring case; a
        // null factory leaves the default TLS setup.
        if ("P768".equalsIgnoreCase(Build.MODEL)) {
            X509TrustManager trustManager = SSLSocketClient.getTrustManager();
            Log.i(TAG, "trustManager=" + trustManager);
            SSLSocketFactory sslSocketFactory = SSLSocketClient.newSslSocketFactory(trustManager);
            Log.i(TAG, "sslSocketFactory=" + sslSocketFactory);
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory, trustManager);
            }
        }
        // The same timeout drives DNS: XDns races each lookup for half of it.
        builder.dns(new XDns(timeout));
        builder
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .socketFactory(new XSocketFactory());

        // One listener per client; its event callbacks and both interceptors share the per-request
        // log tag.
        XEventListener listener = new XEventListener();
        builder.eventListener(listener);
        builder.addInterceptor(listener.getInterceptor());
        builder.addNetworkInterceptor(listener.getNetworkInterceptor());

        // A timeout under 8000 ms gives a 10000 ms ping interval, otherwise timeout plus 2000, so
        // 10000 gives 12000.
        if (timeout < 8000) {
            builder.pingInterval(10000, TimeUnit.MILLISECONDS);
        } else {
            builder.pingInterval(timeout + 2000, TimeUnit.MILLISECONDS);
        }
        // Zero or negative leaves OkHttp's default.
        if (writeTimeout > 0) {
            builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }
        if (readTimeout > 0) {
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        return builder;
    }

    public static Request bindLog(Request request) {
        // Returns a new Request with an empty StringBuilder tag and leaves the original untouched;
        // only a Call made from the returned request gets logged.
        return request.newBuilder().tag(StringBuilder.class, new StringBuilder()).build();
    }

    public static StringBuilder getLog(Request request) {
        return request.tag(StringBuilder.class);
    }

    @Deprecated
    public static synchronized void bindClient(OkHttpClient client) {
        init(client);
    }

    @Deprecated
    public static synchronized void unbindClient() {
        sXHttp = null;
    }

    public static synchronized void init(OkHttpClient client) {
        // A null client is ignored and the current instance kept.
        if (client != null) {
            sXHttp = new XHttp(client);
        }
    }

    public static synchronized OkHttpClient getClient() {
        return getXHttp().getClient();
    }

    public static synchronized XHttp getXHttp() {
        if (sXHttp == null) {
            sXHttp = new XHttp();
        }
        return sXHttp;
    }

    public static String request(String url) throws Exception {
        return getXHttp().request(url);
    }

    public static String request(Request request) throws Exception {
        return getXHttp().request(request);
    }

    public static ResponseBody requestResponseBody(Request request) throws Exception {
        return getXHttp().requestResponseBody(request);
    }

    public static Response requestResponse(Request request) throws Exception {
        return getXHttp().requestResponse(request);
    }

    public static Call newCall(Request request) {
        return getXHttp().newCall(request);
    }

    public static String request(Call call) throws Exception {
        return getXHttp().request(call);
    }

    public static ResponseBody requestResponseBody(Call call) throws Exception {
        return getXHttp().requestResponseBody(call);
    }
}
