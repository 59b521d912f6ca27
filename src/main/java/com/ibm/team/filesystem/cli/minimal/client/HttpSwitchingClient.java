package com.ibm.team.filesystem.cli.minimal.client;

import com.ibm.team.filesystem.cli.minimal.protocol.ProtocolUtil;
import com.ibm.team.filesystem.client.internal.http.constants.ResponseCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Upgrades a plain socket from HTTP/1.1 to the named protocol. After the response headers, the
 * same streams carry the raw message protocol.
 */
public class HttpSwitchingClient {
    public static class HttpSwitchResult {
        private final Socket socket;
        private final InputStream in;
        private final OutputStream out;

        private HttpSwitchResult(Socket socket, InputStream in, OutputStream out) {
            this.socket = socket;
            this.in = in;
            this.out = out;
        }

        public InputStream getInputStream() {
            return in;
        }
        public OutputStream getOutputStream() {
            return out;
        }
        public void close() throws IOException {
            socket.close();
        }
    }

    public static class ProtocolNegotiationException extends Exception {
        private static final long serialVersionUID = -8913782636727288881L;

        public ProtocolNegotiationException(String message) {
            super(message);
        }
    }

    /**
     * Connects to a daemon, performing an HTTP 1.1 "Connection: Upgrade" negotiation
     * with the stated protocol.
     *
     * @param host    The host name. Usually localhost.
     * @param port    the port to connect to
     * @param key    the secret key to send to the daemon
     * @param path    the protocol path
     * @param targetProtocol the target upgrade scheme
     * @return an {@link HttpSwitchResult} containing the principal streams and socket resources
     * @throws ProtocolNegotiationException
     * @throws IOException
     */
    public static HttpSwitchResult negotiate(String host, int port, String key, String path, String targetProtocol) throws ProtocolNegotiationException, IOException {
        Socket socket = new Socket(host, port);
        OutputStream out = socket.getOutputStream();
        ProtocolUtil.writeLine(out, new StringBuilder("GET ").append(path).append(" HTTP/1.1").toString());
        // The daemon's key travels in the X-Secret-Key header of the upgrade request.
        ProtocolUtil.writeLine(out, new StringBuilder("X-Secret-Key: ").append(key).toString());
        ProtocolUtil.writeLine(out, "Connection: Upgrade");
        ProtocolUtil.writeLine(out, new StringBuilder("Upgrade: ").append(targetProtocol).toString());
        ProtocolUtil.writeHttpBlockTerminator(out);
        out.flush();

        InputStream in = socket.getInputStream();

        {
            // In state 0 the status line must contain the 101 code anywhere in it. State 1 skips
            // headers until an Upgrade header that names targetProtocol. State 2 reads the
            // remaining headers up to the blank line, so the message stream starts immediately
            // after it.
            int state = 0;
            for(;;) {
                String line = ProtocolUtil.readLine(in);
                if(state == 0) {
                    if(! line.contains(Integer.toString(ResponseCode.SWITCHING_PROTOCOLS.getCode()))) {
                        throw new ProtocolNegotiationException("Expected protocol switch. Got: "+line);
                    }
                    state = 1;
                }
                else if(state == 1) {
                    if(line.startsWith("Upgrade")) {
                        if(! line.contains(targetProtocol)) {
                            throw new ProtocolNegotiationException("Unexpected upgrade header: "+line);
                        }
                        state = 2;
                    }
                }
                else {
                    // can be 0 length if no more headers
                    if("".equals(line.trim())) {
                        break;
                    }
                }
            }
            if(state != 2) {
                throw new ProtocolNegotiationException("Unexpected response termination");
            }
        }
        return new HttpSwitchResult(socket, in, out);
    }

}
