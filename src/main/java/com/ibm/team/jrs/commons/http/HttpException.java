package com.ibm.team.jrs.commons.http;

import com.ibm.team.jfs.app.http.JfsHttpException;

/**
 * An error that the resource server answers with an HTTP status code; the subclasses in this
 * package stand for the common 4xx and 5xx codes. The status code, the body and its content type
 * are those of {@link JfsHttpException}.
 */
public class HttpException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpException(int statusCode) {
		super(statusCode);
	}

	public HttpException(int statusCode, String statusMessage) {
		super(statusCode, statusMessage);
	}
}
