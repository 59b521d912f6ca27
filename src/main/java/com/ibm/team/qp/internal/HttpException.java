/*
 * A checked exception carrying an HTTP status code, which ResourcesHandler sends back as the error
 * response.
 */
package com.ibm.team.qp.internal;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int fErrorCode;
	
	public HttpException(int errorCode) {
		fErrorCode = errorCode;
	}

	
	public HttpException(int errorCode, Throwable cause) {
		super(cause);
        fErrorCode = errorCode;
    }


	public int getErrorCode() {
		return fErrorCode;
	}
}
