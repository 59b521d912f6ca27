package com.ibm.team.jfs.app.http;

/**
 * HTTP 409 (Conflict).
 */
public class HttpConflictException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	private int subStatusCode;

	public HttpConflictException() {
		super(409);
	}

	public HttpConflictException(String message) {
		super(409, message);
	}

	public HttpConflictException(String message, Throwable cause) {
		super(409, message, cause);
	}

	public HttpConflictException(Throwable cause) {
		super(409, cause);
	}

	/**
	 * @return the code that says what conflicted (e.g. a database's error code); 0 when not set
	 */
	public int getSubStatusCode() {
		return subStatusCode;
	}

	public void setSubStatusCode(int subStatusCode) {
		this.subStatusCode = subStatusCode;
	}
}
