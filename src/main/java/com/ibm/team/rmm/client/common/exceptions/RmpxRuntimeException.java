package com.ibm.team.rmm.client.common.exceptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Unchecked error of the platform library. It carries an HTTP status: 500, or the status of the
 * wrapped {@link JfsCommonException}. {@link #reportRdf(String, String)} renders it as an
 * {@link ErrorReport} in RDF/XML.
 */
public class RmpxRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 6075391527760147129L;

	private static final int INTERNAL_ERROR = 500;

	private final int status;

	public RmpxRuntimeException(String message) {
		super(message);
		status = INTERNAL_ERROR;
	}

	public RmpxRuntimeException(Throwable cause) {
		super(cause.getMessage() == null ? cause.getClass().toString() : cause.getMessage(), cause);
		status = INTERNAL_ERROR;
	}

	/**
	 * Wraps a failed JFS response; the report keeps its status, and its request line and body
	 * (the exception's string form) go into the details.
	 */
	public RmpxRuntimeException(JfsCommonException cause) {
		super(cause.getMessage(), cause);
		// a status of 0 or below is invalid, use 500 instead
		status = cause.getStatusCode() > 0 ? cause.getStatusCode() : INTERNAL_ERROR;
	}

	/**
	 * Builds the error report: the status, the message, and as details the user and the request
	 * (each when given), then the JFS request line and response of a wrapped
	 * {@link JfsCommonException}, then the stack trace.
	 */
	private ErrorReport constructErrorReport(String requestString, String userName) {
		ErrorReport report = new ErrorReport(status, getMessage());
		StringBuilder details = new StringBuilder();
		if (userName != null) {
			details.append("User: ").append(userName).append('\n'); //$NON-NLS-1$
		}
		if (requestString != null) {
			details.append(requestString).append('\n');
		}
		if (getCause() instanceof JfsCommonException) {
			JfsCommonException jfsException = (JfsCommonException) getCause();
			if (jfsException.getRequest() != null) {
				details.append("Jfs Request Line: ").append(jfsException.getRequest().getRequestLine()).append('\n'); //$NON-NLS-1$
			}
			details.append("Jfs Response: ").append(jfsException.toString()).append('\n'); //$NON-NLS-1$
		}
		ErrorReport trace = new ErrorReport();
		ErrorReport.setDetailedMessageForThrowable(trace, this);
		if (trace.getDetailedMessage() != null) {
			details.append(trace.getDetailedMessage());
		}
		report.setDetailedMessage(details.toString());
		return report;
	}

	/**
	 * The error report in RDF/XML, for logs and error responses.
	 * 
	 * @param requestString the request that failed. May be null.
	 * @param userName the user who sent it. May be null.
	 */
	public String reportRdf(String requestString, String userName) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			constructErrorReport(requestString, userName).render(ErrorReport.Representation.RDF_XML, bos);
			return new String(bos.toByteArray(), "UTF-8"); //$NON-NLS-1$
		} catch (IOException e) {
			return "ERROR rendering error report: " + e.getMessage(); //$NON-NLS-1$
		}
	}
}
