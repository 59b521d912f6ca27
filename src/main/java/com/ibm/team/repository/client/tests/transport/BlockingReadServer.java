/*
 * Connection handler that waits until the client sends at least one byte. It then sets the shared
 * blocked flag and holds the connection open until stop() is called.
 */
package com.ibm.team.repository.client.tests.transport;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

class BlockingReadServer extends BlockingServer {
    public BlockingReadServer(boolean[] blocked, boolean secure) throws IOException {
        super(blocked, secure);
    }
    protected void handleSocket(Socket socket) throws Exception {
        // The 500 ms read timeout lets the loop recheck isStopped between reads, so stop() can end
        // the wait even if no byte ever arrives.
        socket.setSoTimeout(500);
        InputStream input = socket.getInputStream();
        boolean somethingRead = false;
        while (!somethingRead && !isStopped()) {
            try {
                input.read();
                somethingRead = true;
            } catch( SocketTimeoutException e ) {
                // read timed out, loop around.
            }
        }
        notifyBlocked();
        waitForStop();
    }
}
