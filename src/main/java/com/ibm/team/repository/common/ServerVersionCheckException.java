package com.ibm.team.repository.common;

/**
 * The client and the server it connects to are of versions that don't work together.
 */
public class ServerVersionCheckException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	private final String clientVersion;

	private final String serverVersion;

	/**
	 * @param clientVersion the version of the client
	 * @param serverVersion the version of the server; null or empty where the server didn't say
	 */
	public ServerVersionCheckException(String message, String clientVersion, String serverVersion) {
		this(message, clientVersion, serverVersion, null);
	}

	public ServerVersionCheckException(String message, String clientVersion, String serverVersion, Throwable cause) {
		super(message, cause);
		this.clientVersion = clientVersion == null ? "" : clientVersion; //$NON-NLS-1$
		this.serverVersion = serverVersion == null ? "" : serverVersion; //$NON-NLS-1$
	}

	/**
	 * @return the version of the client, never null
	 */
	public String getClientVersion() {
		return clientVersion;
	}

	/**
	 * @return the version of the server, empty where it is not known; never null
	 */
	public String getServerVersion() {
		return serverVersion;
	}
}
