package com.ibm.team.git.common;

import org.apache.http.HttpException;

/**
 * Thrown when a remote Git repository answers a request with an error: it carries the error code
 * the repository's service gave (or the one chosen for the HTTP status), so that callers can map
 * it to their own message.
 */
public class GitRemoteRepositoryException extends HttpException {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	/**
	 * @param message the message of the error
	 */
	public GitRemoteRepositoryException(String message) {
		super(message);
	}

	/**
	 * @return the error code of the remote repository's service, 0 when none was set
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the error code of the remote repository's service
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
