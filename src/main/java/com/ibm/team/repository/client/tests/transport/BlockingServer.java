/*
 * Test server that accepts a single connection on a background thread and hands it to the
 * subclass's handleSocket. The constructor chooses plain or SSL sockets and binds to a port that
 * getPort reports. Subclasses call notifyBlocked to set blocked[0] and wake the test thread
 * waiting on that array, then call waitForStop to park until stop(). stop() may be called only
 * once. It closes the listening socket, wakes any waiters, joins the thread, and returns the
 * Throwable the thread caught, or null.
 */
package com.ibm.team.repository.client.tests.transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

abstract class BlockingServer {
    private boolean[] blocked;
    /**
     * This one-element array is both the stop flag and the monitor that guards it.
     */
    private boolean[] stopped = new boolean[1];
    private ServerSocket serverSocket;
    private Thread thread;
    private Throwable throwable;
    public BlockingServer(boolean[] blocked_, boolean secure) throws IOException {
        blocked = blocked_;
        ServerSocketFactory factory;
        if (secure) {
            try {
                char [] password = "ibm-team".toCharArray();
                KeyStore ksTrust = KeyStore.getInstance(KeyStore.getDefaultType());
                // The keystore is loaded as a resource relative to this class, and the same
                // password unlocks both the store and its keys.
                ksTrust.load(getClass().getResourceAsStream("ibm-team-ssl.keystore"), password);
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(ksTrust, password);
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
                factory = sslContext.getServerSocketFactory();
            } catch (Throwable e) {
                // Any failure during SSL setup surfaces as an IOException carrying only the
                // original message.
                throw new IOException(e.getMessage());
            }
        } else
            factory = ServerSocketFactory.getDefault();
        serverSocket = factory.createServerSocket();
        // Binding to null lets the system pick a free port.
        serverSocket.bind(null);
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Only one connection is accepted, and the thread ends once handleSocket
                    // returns.
                    Socket socket = serverSocket.accept();
                    try {
                        handleSocket(socket);
                    } finally {
                        socket.close();
                    }
                } catch (Throwable t) {
                    // The exception is stored so that stop() can return it to the caller after the
                    // join.
                    throwable = t;
                }
            }
        }, "Blocking Server");
        thread.start();
    }
    protected abstract void handleSocket(Socket socket) throws Exception;
    protected void waitForStop() throws InterruptedException {
        synchronized (stopped){
            while (!stopped[0])
                stopped.wait();
        }
    }
    protected void notifyBlocked() {
        synchronized (blocked) {
            blocked[0] = true;
            blocked.notifyAll();
        }
    }
    public int getPort() {
        return serverSocket.getLocalPort();
    }
    public Throwable stop() throws InterruptedException, IOException {
        synchronized (stopped){
            if(stopped[0])
                throw new IllegalStateException("Cannot stop a server twice");
            stopped[0] = true;
            // Closing the listening socket makes a pending accept throw, so the thread also ends
            // when no client ever connected.
            serverSocket.close();
            stopped.notifyAll();
        }
        thread.join();
        return throwable;
    }
    protected boolean isStopped() {
        synchronized (stopped) {
            return stopped[0];
        }
    }
}
