/*
 * Declares the operations to open, check and close a socket connection, and to read or change the
 * ServerAddress it connects to.
 */
package com.ibm.team.jfs.app.internal.memcached.protocol.ascii;

import java.io.IOException;

import com.ibm.team.jfs.app.memcached.ServerAddress;

/**
 * A socket connection to one memcached server.
 */
interface ISocketConnection {

	void connect() throws IOException;

	boolean isConnected();

	ServerAddress getServerAddress();

	void setServerAddress(ServerAddress address);

	void disconnect() throws IOException;
}
