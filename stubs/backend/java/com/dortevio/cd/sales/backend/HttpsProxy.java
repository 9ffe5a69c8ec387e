/*
 * Backend stand-in's https side: the proxy the app's https calls go to (https.proxyHost/https.proxyPort). It
 * answers CONNECT host:port, speaks TLS to the app as that host with a certificate for it signed by the stand-in's
 * test CA (BouncyCastle), and hands the decrypted requests on to the stand-in's plain HTTP port, so the same
 * handlers answer them. The CA is the JVM's trust store (javax.net.ssl.trustStore: the build makes it for the tests
 * and the start command, see pom.xml), so the app's clients trust it. Part of the stand-in, not of the app.
 */
package com.dortevio.cd.sales.backend;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

final class HttpsProxy {

    private static PrivateKey caKey;
    private static X509Certificate ca;
    private static final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();

    private final ServerSocket socket;
    private final int target;

    /** Listens on a free local port; the decrypted requests go to the plain HTTP port target. */
    HttpsProxy(int target) throws IOException {
        this.target = target;
        try {
            loadCa();
        } catch (Exception e) {
            throw new IOException(e);
        }
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        run(() -> {
            while (!socket.isClosed()) {
                Socket s = socket.accept();
                run(() -> {
                    // closed on any end, so that a client is not left waiting when the HTTP port is gone (stopped)
                    try (s) {
                        connect(s);
                    }
                });
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * The test CA (its key and certificate) from the trust store file the JVM was started with (the build makes it,
     * see pom.xml). Without one (the stand-in run alone), a CA is made here and its file becomes this JVM's trust
     * store, before any TLS use.
     */
    private static synchronized void loadCa() throws Exception {
        if (ca != null) {
            return;
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            KeyPair keys = keys();
            ks.load(null, null);
            ks.setKeyEntry("ca", keys.getPrivate(), "standin".toCharArray(), new Certificate[]{
                    cert(new X500Name("CN=Sales backend stand-in test CA"), keys.getPublic(), keys.getPrivate(), null)});
            File file = File.createTempFile("standin-ca", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                ks.store(out, "standin".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, password);
        }
        caKey = (PrivateKey) ks.getKey("ca", password);
        ca = (X509Certificate) ks.getCertificate("ca");
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(256);
        return g.generateKeyPair();
    }

    /** A certificate signed by the CA key (the CA's own when host is null, else one for the host). */
    private static X509Certificate cert(X500Name subject, PublicKey key, PrivateKey signer, String host) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca == null ? subject : X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()),
                BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 365 * 86400000L), subject, key);
        if (host == null) {
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        } else {
            b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, host)));
        }
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer)));
    }

    /** TLS as the host: a certificate for it, made at its first CONNECT. */
    private static SSLContext context(String host) {
        return contexts.computeIfAbsent(host, h -> {
            try {
                KeyPair keys = keys();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setKeyEntry(h, keys.getPrivate(), "standin".toCharArray(),
                        new Certificate[]{cert(new X500Name("CN=" + h), keys.getPublic(), caKey, h), ca});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, "standin".toCharArray());
                SSLContext c = SSLContext.getInstance("TLS");
                c.init(kmf.getKeyManagers(), null, null);
                return c;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** One client connection: CONNECT host:port, then TLS as the host, its plain stream piped to the HTTP port. */
    private void connect(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        String[] line = head(in).split(" ");
        if (!line[0].equals("CONNECT") || line.length < 2) {
            s.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            s.close();
            return;
        }
        String host = line[1].substring(0, line[1].lastIndexOf(':'));
        s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        SSLSocket tls = (SSLSocket) context(host).getSocketFactory().createSocket(s, host, s.getPort(), true);
        tls.setUseClientMode(false);
        Socket plain = new Socket(InetAddress.getLoopbackAddress(), target);
        run(() -> pipe(plain.getInputStream(), tls.getOutputStream(), tls, plain));
        try {
            requests(tls.getInputStream(), plain.getOutputStream());
        } finally {
            tls.close();
            plain.close();
        }
    }

    /**
     * The app's requests on the connection, one after another, to the plain port. Characters that web servers take
     * in a request target but the JDK's server refuses (the action records' JSON goes in the query as it is: {, ",
     * [) are percent-encoded on the way.
     */
    private static void requests(InputStream in, OutputStream out) throws IOException {
        for (String head; !(head = head(in)).isEmpty(); ) {
            int end = head.indexOf("\r\n");
            String[] line = head.substring(0, end).split(" ");
            StringBuilder target = new StringBuilder();
            for (char c : line[1].toCharArray()) {
                target.append(c > ' ' && c < 127 && "\"<>\\^`{|}[]".indexOf(c) < 0 ? String.valueOf(c) : String.format("%%%02X", (int) c));
            }
            out.write((line[0] + " " + target + " " + line[2] + head.substring(end)).getBytes(StandardCharsets.ISO_8859_1));
            Matcher length = Pattern.compile("(?i)\r\ncontent-length: *(\\d+)").matcher(head);
            if (length.find()) {
                out.write(in.readNBytes(Integer.parseInt(length.group(1))));
            }
            out.flush();
        }
    }

    /** The request head, read byte by byte so that nothing after it is taken from the stream. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            out.write(c);
            if (out.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    private static void pipe(InputStream from, OutputStream to, Socket a, Socket b) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) >= 0; ) {
                to.write(buf, 0, n);
                to.flush();
            }
        } finally {
            a.close();
            b.close();
        }
    }

    interface Job {
        void run() throws Exception;
    }

    private static void run(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the connection ended
            }
        }, "stand-in https");
        t.setDaemon(true);
        t.start();
    }
}
