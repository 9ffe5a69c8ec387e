// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: sends a request over
// HttpURLConnection on a worker thread and calls back on the main thread.
package com.cdnoah.jeson;

import android.os.Handler;
import android.os.Looper;

import com.cdnoah.jeson.exception.HttpException;
import com.cdnoah.jeson.http.ResponseInfo;
import com.cdnoah.jeson.http.callback.RequestCallBack;
import com.cdnoah.jeson.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final int TIMEOUT = 15000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, so a request cannot be cancelled, unlike xUtils, whose send returns an
     * HttpHandler; it also takes only a String callback.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    final int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        final String message = code + " " + conn.getResponseMessage();
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(new HttpException(code, message), message);
                            }
                        });
                        return;
                    }
                    final long total = conn.getContentLengthLong();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            final long current = out.size();
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, current, false);
                                }
                            });
                        }
                    } finally {
                        in.close();
                    }
                    final String result = out.toString(charsetOf(conn.getContentType()));
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(code, result));
                        }
                    });
                } catch (final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
