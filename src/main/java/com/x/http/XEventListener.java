/*
 * Builds a per-call text trace by appending to the StringBuilder found in the request's tag, which
 * exists only for requests passed through bindLog; each logging callback and interceptor first
 * looks it up and adds nothing when it is null. One instance serves a whole client:
 * XHttpUtils.newClientBuilder installs it as event listener and adds its two interceptors, so
 * per-call state lives in the tag, not in fields. Lines follow event order, for example Request,
 * Dns-Domain, Dns-IP, Connection, the Net- lines, then Response and Spend.
 */
package com.x.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

class XEventListener extends EventListener {
    /**
     * Application interceptor: runs once per call around all retries and redirects, so its Spend
     * covers every network attempt.
     */
    private Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Call call = chain.call();
            StringBuilder logSb = getLog(call);
            if (logSb != null) {
                Request request = chain.request();
                long t1 = System.nanoTime();//请求发起的时间
                // If proceed throws, no Response or Spend line is written here; callFailed records
                // the error instead.
                Response r = chain.proceed(request);
                long t2 = System.nanoTime();
                double d = t2 - t1;
                // Nanoseconds to milliseconds: 12345678 ns gives 12.345678, which the format turns
                // into 12.3, or 12,3 in a locale that uses a decimal comma.
                d /= 1000000.0;
                final String spendTimeStr = String.format(Locale.getDefault(), "%.1f", d);
                logSb.append("\nResponse : ").append(r.code()).append(", ").append(r.message());
                logSb.append("\nSpend : ").append(spendTimeStr);
                return r;
            } else {
                return chain.proceed(chain.request());
            }
        }
    };
    /**
     * Network interceptor: runs once per network request, so a redirect adds another set of Net-
     * lines carrying the redirected URL.
     */
    private Interceptor networkInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Call call = chain.call();
            StringBuilder logSb = getLog(call);
            if (logSb != null) {
                Request request = chain.request();
                logSb.append("\nNet-Request : ").append(request.url().toString());
                long t1 = System.nanoTime();//请求发起的时间
                Response r = chain.proceed(request);
                long t2 = System.nanoTime();
                double d = t2 - t1;
                d /= 1000000.0;
                final String spendTimeStr = String.format(Locale.getDefault(), "%.1f", d);
                logSb.append("\nNet-Response : ").append(r.code()).append(", ").append(r.message());
                logSb.append("\nNet-Spend : ").append(spendTimeStr);
                return r;
            } else {
                return chain.proceed(chain.request());
            }
        }
    };

    @Override
    public void dnsStart(Call call, String domainName) {
        StringBuilder logSb = getLog(call);
        if (logSb != null) {
            logSb.append("\nDns-Domain : ").append(domainName);
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        StringBuilder logSb = getLog(call);
        if (logSb != null) {
            // Only the first address is logged; an empty list writes nothing.
            if (inetAddressList.size() > 0) {
                InetAddress inetAddress = inetAddressList.get(0);
                logSb.append("\nDns-IP : ").append(inetAddress.getHostAddress());
            }
        }
    }

    /**
     * This and the following empty overrides do nothing, so their events leave the log unchanged.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {

    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
    }

    @Override
    public void secureConnectStart(Call call) {
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
    }

    @Override
    public void requestHeadersStart(Call call) {
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
    }

    @Override
    public void requestBodyStart(Call call) {
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
    }

    @Override
    public void responseHeadersStart(Call call) {
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
    }

    @Override
    public void responseBodyStart(Call call) {
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
    }

    @Override
    public void callEnd(Call call) {
    }

    @Override
    public void callStart(Call call) {
        // callStart fires before DNS and the interceptors, so the Request line opens the log.
        StringBuilder logSb = getLog(call);
        if (logSb != null) {
            Request request = call.request();
            logSb.append("\nRequest : ").append(request.method()).append(", ").append(request.url());
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        StringBuilder logSb = getLog(call);
        if (logSb != null) {
            Route route = connection.route();
            // getHostName may do a reverse lookup when the address carries no host name, as with
            // one parsed from an IP literal by the XDns fallback.
            logSb.append("\nConnection : ").append(route.socketAddress().getAddress().getHostName()).append(", ").append(
                    route.socketAddress().getAddress().getHostAddress()
            ).append(", ").append(connection.protocol()).append(", ").append(route.proxy());
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // Can fire once per route tried, so one call may log several Connect-Error lines.
        StringBuilder logSb = getLog(call);
        if (logSb != null) {
            logSb.append("\nConnect-Error : ").append(ioe.toString());
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        StringBuilder logSb = getLog(call);
        if (logSb != null) {
            logSb.append("\nRequest-Error : ").append(ioe.toString());
        }
    }

    /**
     * The interceptors read the same tag as the callbacks; newClientBuilder installs both of them
     * together with this listener.
     */
    public Interceptor getInterceptor() {
        return interceptor;
    }

    public Interceptor getNetworkInterceptor() {
        return networkInterceptor;
    }

    public static StringBuilder getLog(Call call) {
        // Null unless the request came from bindLog; the tag is read from the call's request, so
        // bindLog has to run before the Call is created.
        return call.request().tag(StringBuilder.class);
    }
}
