package com.ibm.team.repository.common;

/**
 * What the server sent can't be read by this client: it holds a class the client doesn't know,
 * which needs a newer client.
 */
public class BacklevelClientException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	private final String unknownClassName;

	private final String requiredClientVersion;

	/**
	 * @param message the message
	 * @param unknownClassName the name of the class this client doesn't know
	 * @param requiredClientVersion the oldest client version that knows it
	 */
	public BacklevelClientException(String message, String unknownClassName, String requiredClientVersion) {
		super(message);
		this.unknownClassName = unknownClassName;
		this.requiredClientVersion = requiredClientVersion;
	}

	/**
	 * @return the name of the class this client doesn't know
	 */
	public String getUnknownClassName() {
		return unknownClassName;
	}

	/**
	 * @return the oldest client version that knows the class
	 */
	public String getRequiredClientVersion() {
		return requiredClientVersion;
	}
}
