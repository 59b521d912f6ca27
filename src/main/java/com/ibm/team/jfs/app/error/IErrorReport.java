package com.ibm.team.jfs.app.error;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

/**
 * A report of a failed request: its HTTP status, an optional sub-status (an error code below the
 * HTTP level), a message, details, a severity, a link to more help and the report of its cause.
 * Reports are made by {@link ReportFactory}.
 */
public interface IErrorReport {

	/**
	 * The forms a report renders to.
	 */
	enum Representation {
		RDF_XML, RDF_NTRIPLES
	}

	/**
	 * How grave the error is, least grave first.
	 */
	enum Severity {
		INFO, WARNING, ERROR, CRITICAL
	}

	int getStatus();

	String getSubStatus();

	String getMessage();

	void setMessage(String message);

	String getDetailedMessage();

	void setDetailedMessage(String detailedMessage);

	Severity getSeverity();

	URI getSeeAlso();

	/**
	 * The report of the error that caused this one, or null.
	 */
	IErrorReport getCause();

	/**
	 * Writes the report, with its causes, to the stream in the given form.
	 */
	void render(Representation form, OutputStream os) throws IOException;
}
