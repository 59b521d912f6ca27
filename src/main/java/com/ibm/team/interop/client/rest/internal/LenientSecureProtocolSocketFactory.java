/*
 * Supplies Commons HttpClient with SSL sockets whose trust checks accept any server certificate
 * chain. One shared instance is handed out through getFactory. Every socket it makes is layered
 * over a single SSLContext built from NaiveTrustManager. The host-and-port overloads open a
 * SocketChannel, bind it locally if asked, connect it in blocking mode through doConnect, and then
 * wrap the connected socket in SSL with autoClose on. The overload taking HttpConnectionParams
 * first copies any socket options set in the params before binding and connecting.
 */
package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.repository.transport.client.SSLContextUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Secure socket factory whose connections do not verify the server's
 * certificate.
 * 
 */
public class LenientSecureProtocolSocketFactory implements ProtocolSocketFactory, SecureProtocolSocketFactory {

    /**
     * The only instance, because the constructor is private; getFactory returns it.
     */
    private static final LenientSecureProtocolSocketFactory factory = new LenientSecureProtocolSocketFactory();
    /**
     * Built once at class initialisation, and every createSocket overload takes its SSL socket
     * factory from this context. As a result, no certificate chain is rejected by the trust check.
     */
    private static final SSLContext sslContext = SSLContextUtil.createSSLContext(new NaiveTrustManager());

    /**
     * Both check methods return without throwing, so any chain passes. getAcceptedIssuers reports
     * an empty array.
     */
    static final class NaiveTrustManager implements X509TrustManager {

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Everything is trusted
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Everything is trusted
        }
    }

    public static ProtocolSocketFactory getFactory() {
        return factory;
    }

    private LenientSecureProtocolSocketFactory() {
        // Prevent externals from creating instances of me
    }

    /**
     * Layers SSL over a socket that is already connected to host:port. With autoClose true,
     * closing the returned socket also closes the given one. The HttpConnectionParams overload
     * ends by calling this.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException,
            UnknownHostException {
        // The socket comes from a channel so that doConnect can connect it through
        // SocketChannel.connect.
        SocketChannel channel = SocketChannel.open();
        Socket socket = channel.socket();
        // Binds only when a local address or a nonzero port is requested. For example, a null
        // address with port 5000 binds the wildcard address on port 5000, while null with 0 skips
        // binding.
        if (localAddress != null || localPort != 0) {
            socket.bind(new InetSocketAddress(localAddress, localPort));
        }
        // The socket must be connected before it is wrapped, because the SSL layer is placed over
        // an existing connection to the named host.
        doConnect(channel, host, port);
        return sslContext.getSocketFactory().createSocket(socket, host, port, true);
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // Same path as the four-argument overload without local binding. The socket is read from
        // the channel after connecting, which yields the same socket.
        SocketChannel channel = SocketChannel.open();
        doConnect(channel, host, port);
        Socket socket = channel.socket();
        return sslContext.getSocketFactory().createSocket(socket, host, port, true);
    }

    public Socket createSocket(final String host, final int port, final InetAddress localAddress,
            final int localPort, final HttpConnectionParams params) throws IOException, UnknownHostException,
            ConnectTimeoutException {

        SocketChannel channel = SocketChannel.open();
        Socket socket = channel.socket();

        // the following "set*" methods will throw NPE if params is null
        if (params.isParameterSet(HttpConnectionParams.TCP_NODELAY)) {
            socket.setTcpNoDelay(params.getTcpNoDelay());
        }
        if (params.isParameterSet(HttpConnectionParams.SO_SNDBUF)) {
            socket.setSendBufferSize(params.getSendBufferSize());
        }
        if (params.isParameterSet(HttpConnectionParams.SO_RCVBUF)) {
            socket.setReceiveBufferSize(params.getReceiveBufferSize());
        }
        if (params.isParameterSet(HttpConnectionParams.SO_TIMEOUT)) {
            socket.setSoTimeout(params.getSoTimeout());
        }

        if (localAddress != null || localPort != 0) {
            socket.bind(new InetSocketAddress(localAddress, localPort));
        }
        doConnect(channel, host, port);

        // Delegates to the four-argument overload to add the SSL layer, with autoClose true.
        return createSocket(socket, host, port, true);

    }

    /**
     * Connects the channel to the remote host, forced to be blocking.
     * 
     * @param channel
     * @param remoteHost
     * @param remotePort
     * @throws IOException
     */
    protected void doConnect(SocketChannel channel, String remoteHost, int remotePort) throws IOException {
        // Force the connection to be blocking.
        channel.configureBlocking(true);
        // In blocking mode connect returns only once the connection is established, or it throws.
        // The caller can therefore wrap the socket immediately. A non-blocking channel could
        // return with the connection still pending.
        channel.connect(new InetSocketAddress(remoteHost, remotePort));
    }

}
