package com.ibm.team.jfs.app.error;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.json.JSONObject;
import com.ibm.team.jfs.app.error.IErrorReport.Severity;

/**
 * Makes error reports. A report made for a throwable takes the throwable's text as its message
 * and its stack trace as its details. A report made without a severity is CRITICAL.
 */
public final class ReportFactory {

	private ReportFactory() {
	}

	public static IErrorReport createErrorReport(int status, String message) {
		return new ErrorReport(status, null, message, null);
	}

	public static IErrorReport createErrorReport(int status, String message, Severity severity) {
		return new ErrorReport(status, null, message, severity);
	}

	public static IErrorReport createErrorReport(int status, String subStatus, String message) {
		return new ErrorReport(status, subStatus, message, null);
	}

	public static IErrorReport createErrorReport(int status, String subStatus, String message, Severity severity) {
		return new ErrorReport(status, subStatus, message, severity);
	}

	/**
	 * A report whose cause is the given report.
	 */
	public static IErrorReport createErrorReport(int status, String message, IErrorReport cause) {
		ErrorReport report = new ErrorReport(status, null, message, null);
		report.setCause(asErrorReport(cause));
		return report;
	}

	public static IErrorReport createErrorReport(int status, Throwable cause) {
		return createErrorReport(status, null, null, cause);
	}

	public static IErrorReport createErrorReport(int status, Severity severity, Throwable cause) {
		return createErrorReport(status, null, severity, cause);
	}

	public static IErrorReport createErrorReport(int status, String subStatus, Severity severity, Throwable cause) {
		ErrorReport report = new ErrorReport(status, subStatus, cause.toString(), severity);
		report.setDetailedMessage(stackTrace(cause));
		return report;
	}

	/**
	 * Reads the report an RDF model holds (as {@link IErrorReport#render} writes it).
	 */
	public static IErrorReport createErrorReportFrom(Model model) {
		return ErrorReport.fromGraph(model);
	}

	/**
	 * Reads the report a JSON object holds.
	 */
	public static IErrorReport createErrorReportFrom(JSONObject json) throws IOException {
		return ErrorReport.fromJson(json);
	}

	private static ErrorReport asErrorReport(IErrorReport report) {
		if (report == null || report instanceof ErrorReport) {
			return (ErrorReport) report;
		}
		ErrorReport copy = new ErrorReport(report.getStatus(), report.getSubStatus(), report.getMessage(), report.getSeverity());
		copy.setDetailedMessage(report.getDetailedMessage());
		copy.setSeeAlso(report.getSeeAlso());
		copy.setCause(asErrorReport(report.getCause()));
		return copy;
	}

	private static String stackTrace(Throwable t) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bytes);
		t.printStackTrace(ps);
		ps.flush();
		return bytes.toString();
	}
}
