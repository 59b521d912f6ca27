package com.ibm.team.jfs.app.util.urlmapping;

/**
 * The URL mappings of a server rename could not be read from the server that keeps them.
 */
public class URLMappingException extends Exception {

	private static final long serialVersionUID = 1L;

	public URLMappingException(String message) {
		super(message);
	}

	public URLMappingException(Throwable cause) {
		super(cause);
	}

	public URLMappingException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param preconditionFailed whether the server refused the request because its precondition
	 *            failed (HTTP 412), as when the mapping event asked for is no longer current
	 */
	public URLMappingException(boolean preconditionFailed) {
		super();
	}

	/**
	 * @param preconditionFailed as for {@link #URLMappingException(boolean)}
	 * @param message what went wrong
	 */
	public URLMappingException(boolean preconditionFailed, String message) {
		super(message);
	}
}
