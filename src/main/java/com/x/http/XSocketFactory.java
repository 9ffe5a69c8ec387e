/*
 * Makes plain TCP sockets, connected or not, by forwarding every createSocket overload unchanged
 * to the JVM's default SocketFactory.
 */
package com.x.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Socket factory of the XHttp clients; it makes plain sockets through the platform default
 * factory.
 */
public class XSocketFactory extends SocketFactory {
    /**
     * The default factory is fetched once per instance and reused by every overload.
     */
    private final SocketFactory factory = SocketFactory.getDefault();

    @Override
    public Socket createSocket() throws IOException {
        // The no-argument form returns an unconnected socket, which the caller connects later with
        // its own timeout.
        return factory.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
}
