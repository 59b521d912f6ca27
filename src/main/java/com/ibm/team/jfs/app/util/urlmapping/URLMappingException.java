package com.ibm.team.jfs.app.util.urlmapping;

/**
 * The URL mappings of a server rename could not be read from the server that keeps them.
 */
public class URLMappingException extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean preconditionFailed;

	public URLMappingException(String message) {
		this(false, message);
	}

	public URLMappingException(Throwable cause) {
		super(cause);
		this.preconditionFailed = false;
	}

	/**
	 * @param preconditionFailed whether the server refused the request because its precondition
	 *            failed (HTTP 412), as when the mapping event asked for is no longer current
	 */
	public URLMappingException(boolean preconditionFailed) {
		super();
		this.preconditionFailed = preconditionFailed;
	}

	public URLMappingException(boolean preconditionFailed, String message) {
		super(message);
		this.preconditionFailed = preconditionFailed;
	}

	/** @return whether the server refused the request because its precondition failed */
	public boolean isPreconditionFailed() {
		return preconditionFailed;
	}
}
