// Stand-in for com.brinonix.services.client.api.APIClientConnection of the build server's client
// API, which no registry serves. The build server itself is a plain stand-in: BuildServer.
package com.brinonix.services.client.api;

import com.brinonix.services.common.ServiceException;

import java.io.IOException;

/**
 * A connection to a build server (see {@link BuildServer}) at a host and port, signed in by
 * {@link #authUser(String, String, String)} before any object is read or changed.
 */
public class APIClientConnection {

	private final BuildServer server;
	private String user;

	/** A connection to the server's default port. */
	public APIClientConnection(String host) throws IOException {
		this(host, -1);
	}

	public APIClientConnection(String host, int port) throws IOException {
		if (host == null || host.length() == 0) {
			throw new IOException("No build server host"); //$NON-NLS-1$
		}
		this.server = BuildServer.at(host, port < 0 ? -1 : port);
	}

	/** Signs in; the domain may be null (the server's default). */
	public void authUser(String userId, String password, String domain) throws IOException, ServiceException {
		if (userId == null || userId.length() == 0) {
			throw new ServiceException("No user to sign in"); //$NON-NLS-1$
		}
		this.user = domain == null ? userId : domain + "\\" + userId; //$NON-NLS-1$
	}

	/** The server, for the objects read through this connection; refused until signed in. */
	public BuildServer getServer() throws ServiceException {
		if (user == null) {
			throw new ServiceException("Not signed in"); //$NON-NLS-1$
		}
		return server;
	}
}
