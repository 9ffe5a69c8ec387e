/*
 * Static helpers that build OkHttp requests, choose a client and run calls synchronously, mostly
 * by delegating to XHttpUtils and to a lazily created XHttp held in sXHttp. A request gets its
 * headers from a map and becomes POST only when a body is given. A call runs on the client passed
 * in, or on the shared XHttp's client when that argument is null or absent. The request family
 * chains newRequest, then execute(Request) on the shared XHttp, then returns the body text for a
 * 2xx status or throws an IOException whose text getError builds. setClient, init and bindClient
 * replace the shared instance, and unbindClient clears it so the next getXHttp builds a default
 * one.
 */
package com.x.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Deprecated
public class OkHttpUtils {
    /**
     * Guarded by the class lock in the synchronized methods, and null until getXHttp or setClient
     * first fills it. It is separate from the field of the same name in XHttpUtils, so a client
     * set here does not reach XHttpUtils.getClient.
     */
    private static XHttp sXHttp;

    public static OkHttpClient createClient() {
        // 10000 ms becomes the connect timeout; write and read timeouts stay at the library
        // defaults because XHttpUtils passes 0 for both.
        return XHttpUtils.createClient(10000L);
    }

    public static OkHttpClient createClient(long timeout) {
        return XHttpUtils.createClient(timeout);
    }

    public static OkHttpClient createClient(long timeout, long writeTimeout, long readTimeout) {
        return XHttpUtils.createClient(timeout, writeTimeout, readTimeout);
    }

    public static OkHttpClient.Builder newClientBuilder(long timeout, long writeTimeout, long readTimeout) {
        return XHttpUtils.newClientBuilder(timeout, writeTimeout, readTimeout);
    }

    @Deprecated
    public static Call createCall(String url) {
        // getClient creates the shared XHttp on first use, so this never passes a null client.
        return createCall(getClient(), url, null);
    }

    @Deprecated
    public static Call createCall(String url, Map<String, String> header) {
        return createCall(getClient(), url, header);
    }

    @Deprecated
    public static Call createCall(OkHttpClient client, String url, Map<String, String> header) {
        return createCall(client, url, header, false);
    }

    @Deprecated
    public static Call createCall(OkHttpClient client, String url, Map<String, String> header,
                           boolean bBindLog) {
        // When bBindLog is true, bindLog returns a new Request carrying a fresh StringBuilder tag,
        // so XEventListener writes a log for this call.
        Request request = newRequest(url, header, null);
        if (bBindLog) {
            request = bindLog(request);
        }
        return newCall(client, request);
    }

    @Deprecated
    public static Call createPostCall(String url, Map<String, String> headerMap, RequestBody body) {
        return createPostCall(getClient(), url, headerMap, body);
    }

    @Deprecated
    public static Call createPostCall(OkHttpClient client, String url, Map<String, String> headerMap,
                            RequestBody body) {
        Request request = newRequest(url, headerMap, body);
        return newCall(client, request);
    }

    public static Request newRequest(String url) {
        return newRequest(url, null, null);
    }

    public static Request newRequest(String url, RequestBody body) {
        return newRequest(url, null, body);
    }

    public static Request newRequest(String url, Map<String, String> headerMap, RequestBody body) {
        return newRequestBuilder(url, headerMap, body).build();
    }

    public static Request.Builder newRequestBuilder(String url, Map<String, String> headerMap, RequestBody body) {
        // 创建Request
        final Request.Builder builder = new Request.Builder().url(url);
        // 设置头部
        if (headerMap != null && headerMap.size() > 0) {
            Headers headers = Headers.of(headerMap);
            // headers() replaces every header already on the builder, so the map is the only
            // source of headers set here.
            builder.headers(headers);
        }
        // 创建RequestBody
        if (body != null) {
            // A body switches the method to POST; with no body the builder keeps its default GET.
            builder.post(body);
        }
        return builder;
    }

    public static Call newCall(Request request) {
        return getXHttp().newCall(request);
    }

    public static Call newCall(OkHttpClient client, Request request) {
        // A null client falls back to the shared XHttp's client instead of failing.
        if (client == null) {
            return newCall(request);
        }
        return client.newCall(request);
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }

    public static Response execute(Request request) throws IOException {
        // Runs on the shared XHttp's client, so a client given to setClient applies here.
        return getXHttp().requestResponse(request);
    }

    public static Response execute(OkHttpClient client, Request request) throws IOException {
        return execute(newCall(client, request));
    }

    public static String getBody(Response response) {
        String bodyStr;
        ResponseBody body = response.body();
        if (body == null) {
            bodyStr = null;
        } else {
            try {
                // string() reads the whole body and closes it; a second read of the same response
                // throws, and the catch turns that into null.
                bodyStr = body.string();
            } catch (Exception e) {
                e.printStackTrace();
                bodyStr = null;
            }
        }
        return bodyStr;
    }

    public static String getError(Response response) {
        // For status 500, message "Internal Server Error" and body "oops" this yields "500,
        // Internal Server Error, oops"; an unreadable body appears as the text null.
        return response.code() + ", " + response.message() + ", " + getBody(response);
    }

    public static Request bindLog(Request request) {
        return XHttpUtils.bindLog(request);
    }

    public static StringBuilder getLog(Request request) {
        return XHttpUtils.getLog(request);
    }

    @Deprecated
    public static StringBuilder getLog(Call call) {
        return XHttpUtils.getLog(call.request());
    }

    public static synchronized XHttp getXHttp() {
        if (sXHttp == null) {
            sXHttp = new XHttp();
        }
        return sXHttp;
    }

    public static synchronized void setClient(OkHttpClient client) {
        // A null client is ignored and the current shared instance kept; each non-null client is
        // wrapped in a new XHttp.
        if (client != null) {
            sXHttp = new XHttp(client);
        }
    }

    public static synchronized OkHttpClient getClient() {
        return getXHttp().getClient();
    }

    @Deprecated
    public static synchronized void init(OkHttpClient client) {
        setClient(client);
    }

    @Deprecated
    public static synchronized void bindClient(OkHttpClient client) {
        setClient(client);
    }

    @Deprecated
    public static synchronized void unbindClient() {
        // The next getXHttp call builds a fresh default client.
        sXHttp = null;
    }

    public static void addLocalDomain(final String domain, final String ip) {
        // Entries are global to every XDns and are consulted only after the concurrent lookups
        // fail or time out.
        XDns.addLocalDomain(domain, ip);
    }

    @Deprecated
    public static String getSync(String url) throws Exception {
        return request(url);
    }

    @Deprecated
    public static String getSync(String url, Map<String, String> headerMap) throws Exception {
        return request(url, headerMap);
    }

    @Deprecated
    public static String postSync(String url, RequestBody body) throws Exception {
        return request(url, body);
    }

    // 同步POST请求获取返回的字符串
    @Deprecated
    public static String postSync(String url, Map<String, String> headerMap, RequestBody body) throws Exception {
        return request(url, headerMap, body);
    }

    public static String request(String url) throws IOException {
        return request(url, null, null);
    }

    public static String request(String url, Map<String, String> headerMap) throws IOException {
        return request(url, headerMap, null);
    }

    // 同步POST请求获取返回的字符串
    public static String request(String url, RequestBody body) throws IOException {
        return request(url, null, body);
    }

    public static String request(String url, Map<String, String> headerMap,
                                        RequestBody body) throws IOException {
        Response response = requestResponse(url, headerMap, body);
        // isSuccessful means a status from 200 to 299; the returned text can still be null when
        // getBody cannot read the body.
        if (response.isSuccessful()) {
            return OkHttpUtils.getBody(response);
        } else {
            // getError reads the body through getBody, which consumes and closes it.
            throw new IOException(OkHttpUtils.getError(response));
        }
    }

    public static Response requestResponse(String url, Map<String, String> headerMap,
                                    RequestBody body) throws IOException {
        Request request = newRequest(url, headerMap, body);
        // Always uses the shared XHttp; this path has no client parameter.
        return execute(request);
    }
}
