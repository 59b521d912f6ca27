package com.ibm.team.jfs.app.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.EnglishReasonPhraseCatalog;

/**
 * An error that a service answers with an HTTP status code. The subclasses stand for the
 * common 4xx and 5xx codes; {@link #buildResponse(HttpResponse)} writes the status line and
 * the message as a plain text body.
 */
public class JfsHttpException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** The HTTP methods, as named in an Allow header. */
	public enum Method {
		GET, HEAD, POST, PUT, DELETE
	}

	private static final String TEXT_PLAIN_UTF8 = "text/plain; charset=UTF-8"; //$NON-NLS-1$

	private int statusCode;
	private String subStatus;

	/** An internal server error (500) with no message. */
	public JfsHttpException() {
		this(500);
	}

	public JfsHttpException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public JfsHttpException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public JfsHttpException(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public JfsHttpException(int statusCode, Throwable cause) {
		super(cause);
		this.statusCode = statusCode;
	}

	/**
	 * @return the HTTP status code of this error
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the finer status that the error page shows beside the status code; null when none was set
	 */
	public String getSubStatus() {
		return subStatus;
	}

	public void setSubStatus(String subStatus) {
		this.subStatus = subStatus;
	}

	/**
	 * @return the body of the error response: the message, or the reason phrase where there is none
	 */
	public String getResponseContent() {
		String message = getMessage();
		if (message == null) {
			message = getReasonPhrase();
		}
		return message == null ? "" : message; //$NON-NLS-1$
	}

	/**
	 * @return the content type of {@link #getResponseContent()}
	 */
	public String getResponseContentType() {
		return TEXT_PLAIN_UTF8;
	}

	/**
	 * @return the standard reason phrase of the status code, e.g. "Not Found"
	 */
	public String getReasonPhrase() {
		return EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, null);
	}

	/**
	 * Sets the response's status line to this error's status code and its body to
	 * {@link #getResponseContent()}.
	 */
	public void buildResponse(HttpResponse response) throws IOException {
		response.setStatusLine(HttpVersion.HTTP_1_1, statusCode, getReasonPhrase());
		response.setEntity(new StringEntity(getResponseContent(), ContentType.parse(getResponseContentType())));
	}
}
