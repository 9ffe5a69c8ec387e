package com.x.http;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup built by the app itself instead of the client's default, for the devices XHttpUtils
 * names. Certificates are checked against the platform's trusted CAs.
 */
public class SSLSocketClient {

    /**
     * The platform's default X509 trust manager, or null if there is none.
     */
    public static X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A TLS socket factory that trusts what trustManager trusts; null if trustManager is null or
     * TLS cannot be set up.
     */
    public static SSLSocketFactory newSslSocketFactory(X509TrustManager trustManager) {
        if (trustManager == null) return null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
