/*
 * Static entry point for HTTP calls, holding one shared XHttp and the interceptors added to its
 * OkHttp client. init() stores an optional JWT interceptor and calls rebuildClient(), which builds
 * a client through createClientWithJwt and hands that same client to both a new XHttp and
 * XHttpUtils. The request and newCall helpers all delegate to getXHttp(), so they use whichever
 * client was built last. Separately, isConnectable and isConnectableSync probe raw TCP
 * reachability with a plain socket.
 */
package com.veldatix.base.http;

import com.veldatix.base.log.LogVeldatix;
import com.x.http.XHttp;
import com.x.http.XHttpUtils;
import com.x.http.XLogInterceptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {

    public static XHttp getXHttp() {
        // This lazy path does not go through createClientWithJwt, so the interceptors added there
        // are not applied by it; calling init() or rebuildClient() first replaces it.
        if (sXHttp == null) {
            sXHttp = new XHttp();
        }
        return sXHttp;
    }

    private static final Interceptor logInterceptor = new LogInterceptor();
    private static Interceptor jwtInterceptor;
    private static XHttp sXHttp;

    public static void init() {
        init(null);
    }

    public static void init(Interceptor jwtUserInterceptor) {
        LogVeldatix.i("-->init : " + jwtUserInterceptor);
        // Passing null clears any earlier interceptor, and getJwtInterceptor() then installs a
        // pass-through one during the rebuild.
        jwtInterceptor = jwtUserInterceptor;

        rebuildClient();
    }

    @Deprecated
    public static void createDefaultJwtClient() {
        rebuildClient();
    }

    public static void rebuildClient() {
        // Connect timeout is 8000 ms, and write and read are passed as 0 through the
        // three-argument overload. The one client object is shared by sXHttp and XHttpUtils.
        OkHttpClient client = createClientWithJwt(8000);
        sXHttp = new XHttp(client);
        XHttpUtils.init(client);
    }

    public static OkHttpClient getJwtClient() {
        return getXHttp().getClient();
    }

    public static Interceptor getJwtInterceptor() {
        if (jwtInterceptor == null) {
            // The pass-through forwards the request unchanged. It is cached, so later builds reuse
            // it until init() replaces the field.
            jwtInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request());
                }
            };
        }
        return jwtInterceptor;
    }

    public static Interceptor getLogInterceptor() {
        return logInterceptor;
    }

    public static OkHttpClient createClientWithJwt(long connectTimeout) {
        return createClientWithJwt(connectTimeout, 0, 0);
    }

    public static OkHttpClient createClientWithJwt(long connectTimeout, long writeTimeout, long readTimeout) {
        // OkHttp runs application interceptors in the order they were added, so the JWT
        // interceptor handles each request before the log interceptor sees it.
        OkHttpClient.Builder clientBuilder = XHttpUtils
                .newClientBuilder(connectTimeout, writeTimeout, readTimeout)
                .addInterceptor(getJwtInterceptor())
                .addInterceptor(getLogInterceptor());
        configDns(clientBuilder);
        return clientBuilder.build();
    }

    public static OkHttpClient createClientWithLog(long connectTimeout) {
        // Same as createClientWithJwt with zero write and read values, but it adds only the log
        // interceptor.
        OkHttpClient.Builder clientBuilder = XHttpUtils
                .newClientBuilder(connectTimeout, 0, 0)
                .addInterceptor(getLogInterceptor());
        configDns(clientBuilder);
        return clientBuilder.build();
    }


    private static void configDns(OkHttpClient.Builder clientBuilder) {
    }

    public static boolean isConnectableSync(String host, int port, int timeout) {
        try {
            // Each call creates its own single-thread executor. shutdown() lets the submitted
            // probe finish and then lets the thread end.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<Boolean> future = executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return isConnectable(host, port, timeout);
                }
            });
            executor.shutdown();
            // Waits twice the connect timeout, for example 3000 gives 6000 ms. Timeout,
            // interruption and any failure in the probe all yield false, and the probe thread is
            // not interrupted on timeout.
            return future.get(timeout * 2, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isConnectable(String host, int port, int timeout) {
        Socket socket = new Socket();
        try {
            // The timeout is in milliseconds, and 0 waits without limit. An unresolvable host
            // throws UnknownHostException, which gives false; an invalid port throws
            // IllegalArgumentException, which is not caught here.
            socket.connect((new InetSocketAddress(host, port)), timeout);
            return socket.isConnected();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // Closing in finally releases the socket on success and on failure alike. Errors
                // from close are ignored.
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    public static String request(String url) throws Exception {
        // All these wrappers go through getXHttp(), so before init() they use the lazily created
        // default.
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

    /**
     * Routes XLogInterceptor output into LogVeldatix, with normal lines at info level and errors at
     * warn level.
     */
    private static class LogInterceptor extends XLogInterceptor {

        public LogInterceptor() {
            super(new Logger() {

                @Override
                public void log(String message) {
                    LogVeldatix.i(message);
                }

                @Override
                public void error(String message) {
                    LogVeldatix.w(message);
                }
            });
        }
    }
}
