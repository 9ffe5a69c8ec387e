/*
 * Wraps one OkHttpClient fixed at construction and runs requests on it synchronously, returning
 * the Response, its body or its body text. The body paths go through requestResponseBody, which
 * closes the response and throws IOException for any status outside 2xx.
 */
package com.x.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class XHttp {
    /**
     * Final, so an XHttp never changes client; using another client means building a new XHttp.
     */
    private final OkHttpClient client;

    public XHttp() {
        client = XHttpUtils.createClient();
    }

    public XHttp(long timeout) {
        client = XHttpUtils.createClient(timeout);
    }

    public XHttp(OkHttpClient client) {
        this.client = client;
    }

    public synchronized OkHttpClient getClient() {
        return client;
    }

    public String request(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        return request(request);
    }

    public String request(Request request) throws IOException {
        return request(newCall(request));
    }

    public ResponseBody requestResponseBody(Request request) throws IOException {
        return requestResponseBody(newCall(request));
    }

    public Response requestResponse(Request request) throws IOException {
        return newCall(request).execute();
    }

    public Call newCall(Request request) {
        return getClient().newCall(request);
    }

    public String request(Call call) throws IOException {
        ResponseBody body = requestResponseBody(call);
        if (body == null) {
            throw new IOException("Response body is null");
        }
        // string() reads the body fully and closes it.
        return body.string();
    }

    public ResponseBody requestResponseBody(Call call) throws IOException {
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Response code is " + response.code());
        }
        // On success the response is left open; whoever reads the returned body must close it to
        // release the connection.
        return response.body();
    }
}
