/*
 * Carries an HTTP status, a severity, an optional sub-status or custom error code, and detail text
 * for a server-side failure. It can be built from an HTTP request and response pair, a
 * JfsHttpException, another ServerRuntimeException, any Throwable, or explicit values.
 * constructErrorReport turns these fields into an IErrorReport, adding the user, request text, JFS
 * request lines, details and an optional stack trace. The report helpers render that report as
 * RDF/XML, N-Triples or plain text. constructErrorResponse writes it into the RequestContext's
 * response, either as an OSLC Error model or as an RDF/XML entity with a status line, and then
 * logs it unless minimal reporting is set.
 */
package com.ibm.team.vvc.server.common.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jfs.app.error.IErrorReport;
import com.ibm.team.jfs.app.error.IErrorReport.Representation;
import com.ibm.team.jfs.app.error.IErrorReport.Severity;
import com.ibm.team.jfs.app.error.ReportFactory;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;
import com.ibm.team.vvc.server.common.util.JenaUtils;
import com.ibm.team.vvc.server.common.util.ServerLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

public class ServerRuntimeException extends RuntimeException {

	/**
	 * constructErrorReport passes the name of a non-null value as the report's error code, and
	 * getMessage appends it after the message.
	 */
	public static enum ServerErrorCodes {
		PROJECT_DOES_NOT_EXIST,INTERNAL_CALL_VIOLATION, UNKNOWN_SERVICE,OPERATION_DENIED
	}
	
	private static final ServerLog LOG = ServerLog.getLog(ServerRuntimeException.class);
	/**
	 * Prefixed to caller-supplied details and to a JfsHttpException's response content, so "x"
	 * becomes "Details : \nx".
	 */
	private static final String DETAILS = "Details : \n"; //$NON-NLS-1$
	private static final long serialVersionUID = -3102454063742639590L;
	/**
	 * Set by the request/response constructor or copied from a wrapped instance; when non-null,
	 * constructErrorReport appends its request line and headers to the details.
	 */
	private HttpRequest jfsRequest;
	private int status;
	private ServerErrorCodes subStatus;
	private String message;
	private String detailedMessage;
	private Severity severity;
	/**
	 * Kept here instead of in Throwable's own cause slot; getCause and getRuntimeCause both return
	 * this field.
	 */
	private Throwable cause;
	private String subJfsStatus;
	private String responseBody;
	/**
	 * When true, constructErrorResponse still writes the response but skips logging the extended
	 * report.
	 */
	private boolean minimalErrorReporting = false;
	/**
	 * Set only by the three-String constructor; it is used as the report error code only when
	 * subStatus is null, and it is added to the OSLC model.
	 */
	private String customErrorCode = null;
	
	/**
	 * The body is read in full before any field is set, and a read failure throws a new wrapping
	 * exception instead. Severity is CRITICAL whatever the received status is.
	 */
	public ServerRuntimeException(HttpRequest request, HttpResponse response) {
		StatusLine statusLine = response.getStatusLine();
		Header[] allHeaders = response.getAllHeaders();
		String body = null;
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				InputStream content = entity.getContent();
				if (content != null) {
					// getContent is only checked for null here; EntityUtils.toString then reads
					// and consumes the entity itself.
					body = EntityUtils.toString(entity);
				}
			} catch (IllegalStateException e) {
				throw new ServerRuntimeException(e);
			} catch (IOException e) {
				throw new ServerRuntimeException(e);
			}
		}
		status = statusLine.getStatusCode();
		message = statusLine.getReasonPhrase();
		detailedMessage = formatJfsResponseDetails(allHeaders, body);
		cause = null;
		subStatus = null;
		severity = Severity.CRITICAL;
		jfsRequest = request;
		subJfsStatus = null;
		responseBody = body;
	}

	public ServerRuntimeException(String message, ServerRuntimeException cause) {
		setRuntimeException(message, cause);

	}
	
	/**
	 * Copies every reporting field from the wrapped exception, so the message argument is not used
	 * and the result reports the inner message and status. customErrorCode and
	 * minimalErrorReporting keep their defaults.
	 */
	private void setRuntimeException(String message, ServerRuntimeException cause) {
		status = cause.status;
		this.message = cause.message;
		detailedMessage = cause.detailedMessage;
		// The inner exception's cause is taken, not the inner exception itself, so repeated
		// wrapping does not add extra levels to the cause chain.
		this.cause = cause.cause;
		if (this.cause == this) {
			// avoid a self-referencing cause
			this.cause = null;
		}
		subStatus = cause.subStatus;
		severity = cause.severity;
		jfsRequest = cause.jfsRequest;
		subJfsStatus = cause.subJfsStatus;
		responseBody = cause.responseBody;
	}
	
	/**
	 * Chooses how to fill the fields from the runtime type of e, so a wrapped
	 * ServerRuntimeException or JfsHttpException keeps its status and details. Any other throwable
	 * becomes a 500.
	 */
	public ServerRuntimeException(String message, Throwable e) {
		if (e instanceof ServerRuntimeException) {
			setRuntimeException(message, (ServerRuntimeException) e);
		} else if (e instanceof JfsHttpException) {
			setJfsHttpException(message, (JfsHttpException) e);
		} else {
			setThrowableException(message, e);
		}
	}

	private void setThrowableException(String message, Throwable cause) {
		this.status = 500;
		this.message = message;
		detailedMessage = null;
		this.cause = cause;
		if (this.cause == this) {
			// avoid a self-referencing cause
			this.cause = null;
		}
		subStatus = null;
		severity = Severity.CRITICAL;
		jfsRequest = null;
		subJfsStatus = null;
		responseBody = null;
	}
	
	public ServerRuntimeException(int httpStatus,
			               ServerErrorCodes subStatus,
			               String message,
			               String detailedMessage) {
		this.status = httpStatus;
	    this.message = message;
		// A null argument stays null, so constructErrorReport then adds no details section.
		this.detailedMessage =  (detailedMessage == null) ? null : DETAILS + detailedMessage;
		this.cause = null;
		this.subStatus = subStatus;
		// For example, 404 gives ERROR, while 500 and 503 give CRITICAL.
		severity = (httpStatus >= 500) ? Severity.CRITICAL : Severity.ERROR;
		jfsRequest = null;
		subJfsStatus = null;
		responseBody = null;
	}

	public ServerRuntimeException(int status,
            ServerErrorCodes subStatus,
			String message,
			Throwable e) {
		this.status = status;
		// The text comes from e, and the message parameter is not used; e must be non-null or this
		// dereference throws.
		if (e.getMessage() == null)
			this.message = e.getClass().toString();
		else
			this.message = e.getMessage();
		this.detailedMessage = null;
		this.cause = e;
		this.subStatus = subStatus;
		severity = (status >= 500) ? Severity.CRITICAL : Severity.ERROR;
		jfsRequest = null;
		subJfsStatus = null;
		responseBody = null;
	}
	
	public ServerRuntimeException(JfsHttpException e) {
		setJfsHttpException(e.getMessage() == null ? e.getClass().toString() : e.getMessage(), e);
	}
	
	/**
	 * Status, response content and sub-status all come from the JFS exception. Severity is ERROR
	 * even when that status is 5xx.
	 */
	private void setJfsHttpException(String msg, JfsHttpException e) {
		status = e.getStatusCode();
		message = msg;
		responseBody = e.getResponseContent();
		detailedMessage = (responseBody == null) ? null : DETAILS + responseBody;
		cause = e;
		subStatus = null;
		subJfsStatus = e.getSubStatus();
		severity = Severity.ERROR;
		jfsRequest = null;
	}

	public Throwable getRuntimeCause() {
		return cause;
	}

	/**
	 * Overridden so standard stack-trace printing and cause-walking code see the field stored by
	 * these constructors.
	 */
	@Override
	public Throwable getCause() {
		return cause;
	}

	public ServerRuntimeException(String message, String detailedMessage) {
		this(500, (ServerErrorCodes) null, message, detailedMessage);
	}

	public ServerRuntimeException(int status, String message, String detailedMessage) {
	   this(status,(ServerErrorCodes)null,message,detailedMessage);
	}

	public ServerRuntimeException(int status, String message, Throwable cause) {
		this(status,(ServerErrorCodes)null,message,cause);
	}

	public ServerRuntimeException(ServerRuntimeException cause) {
		// The null literal resolves to the (String, ServerRuntimeException) overload, which copies
		// all fields from cause.
		this(null, cause);
	}

	public ServerRuntimeException(Throwable e) {
		// A null message falls back to the class's string form, for example "class
		// java.io.IOException". The two-argument constructor then dispatches on the type.
		this(e.getMessage() == null ? e.getClass().toString() : e.getMessage(), e);
	}

	public ServerRuntimeException() {
		this("Internal Front Service Error"); //$NON-NLS-1$
	}

	public ServerRuntimeException(String message) {
		this(message, (String) null);
	}
	
	/**
	 * Delegates with status 500 first, then stores the code, which only this constructor sets.
	 */
	public ServerRuntimeException(String message, String detailedMessage, String customErrorCode) {
	    this(500, (ServerErrorCodes) null, message, detailedMessage);
	    this.customErrorCode = customErrorCode;
	}

	public ServerRuntimeException(int httpStatus, String message) {
		this(httpStatus, (ServerErrorCodes)null, message);
	}
	
	public ServerRuntimeException(int httpStatus,
			                      ServerErrorCodes subStatus, 
							      String message) {
		this(httpStatus,subStatus, message, (String)null);
	}

	@Override
	public String getMessage() {
		// For example, status 404 with message "Not found" and sub-status PROJECT_DOES_NOT_EXIST
		// gives "404 (<severity>) :Not found - PROJECT_DOES_NOT_EXIST".
		String msg = status + " (" + severity + ") :" + message; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (subStatus != null) {
			msg += " - " + subStatus; //$NON-NLS-1$
		}
		return msg;
    }

	public IErrorReport constructErrorReport(String requestString, String userName, boolean includeStacktrace) {
		IErrorReport report;
		// With a cause, the factory builds the report from the throwable and message then
		// overrides its text. The error code is chosen from subStatus first, then customErrorCode,
		// then none.
		if (cause != null) {
			if (subStatus != null) {
				report = ReportFactory.createErrorReport(status, subStatus.toString(), severity, cause);
			} else if (customErrorCode != null) {
				report = ReportFactory.createErrorReport(status, this.customErrorCode, severity, cause);
			} else {
				report = ReportFactory.createErrorReport(status, severity, cause);
			}
			if (message != null) {
				report.setMessage(message);
			}
		} else {
			if (subStatus != null) {
				report = ReportFactory.createErrorReport(status, subStatus.toString(), message, severity);
			} else if (customErrorCode != null) {
				report = ReportFactory.createErrorReport(status, this.customErrorCode, message, severity);
			} else {
				report = ReportFactory.createErrorReport(status, message, severity);
			}
		}
		// Details are appended in a fixed order: user line, request string, JFS request, detailed
		// message, then the stack trace or the report's own message.
		String fullDetails;
		// userName
		if (userName != null){
			fullDetails = "\nUser: " + userName + "\n"; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		} else {
			fullDetails = "\n";
		}
		// request string
		if (requestString != null) {
			fullDetails += requestString;
		}
		// jfs Request if necessary
		if (jfsRequest != null) {
			fullDetails += formatJfsRequestDetails(); 
		}
		// message details
		if (detailedMessage != null) {
			fullDetails += detailedMessage;
		}
		// include stacktrace at error log level
		if (LOG.isErrorEnabled() && includeStacktrace) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			printStackTrace(printWriter);
			fullDetails += stringWriter.toString();
			printWriter.close();
			if (report.getDetailedMessage() != null && cause == null/*if cause != null, details already part of cause re-print*/) {
				fullDetails += report.getDetailedMessage();
			}
		} else {
			// just add the reports default details
			fullDetails += report.getMessage();
		}
		report.setDetailedMessage(fullDetails);
		
		return report;
	}
	
	/**
	 * A failure to resolve the current user is logged and ignored, so the error response is still
	 * produced without a user name.
	 */
	public void constructErrorResponse(RequestContext context, boolean entityAllowed, String requestString, boolean isOslc, boolean includeStackTrace) {
		String userName = null;
		try {
			JfsUser currentUser = context.getCurrentUser();
			if (currentUser != null) {
				userName = currentUser.getUsername();
			}
		} catch (ServerRuntimeException e) {
			if (LOG.isErrorEnabled()) LOG.error(e.getMessage()); //$NON-NLS-1$
			// ignore
		}
		
		// The OSLC path writes a Jena model through JenaUtils. The other path sets an RDF/XML
		// entity only when entityAllowed, then always sets the status line and content type.
		if (isOslc) {
			Model errorReport = reportAsOSLCError();
			JenaUtils.produceJenaModelResponse(context, errorReport, false);
		} else {
			HttpResponse response = context.getResponse();
			StringEntity stringEntity = null;
			try {
				if (entityAllowed) {
					stringEntity = new StringEntity(reportRdf(requestString, userName, includeStackTrace),"UTF-8");
					stringEntity.setContentType("application/rdf+xml"); //$NON-NLS-1$
					response.setEntity(stringEntity);
				}
			} catch (UnsupportedCharsetException e) {
				// this should never happen since UTF-8 encoding has been used
				if (LOG.isErrorEnabled()) LOG.error(e.getLocalizedMessage());
				return;
			}
			
			// For example, a status of 0 is sent as 500 with the same reason message.
			if (status > 0) {
				response.setStatusLine(new BasicStatusLine(HttpVersion.HTTP_1_1, status, message));
			} else {
				// a status of 0 or below is invalid, use 500 instead
				response.setStatusLine(new BasicStatusLine(HttpVersion.HTTP_1_1, 500, message));
			}
			response.setHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$
		}
				
		// Statuses of 400 and above, or of 0 and below, are logged with a full RDF report
		// including the stack trace. Statuses from 1 to 399 are not logged.
		if (!minimalErrorReporting) {
			// log extended error report depending on status
			if (status >= 500 || status <= 0) {
				if (LOG.isErrorEnabled()) LOG.error(reportRdf(requestString, userName, true));
			} else if (status >= 400 && status < 500) {
				if (LOG.isErrorEnabled()) LOG.error(reportRdf(requestString, userName, true));
			} 
		}
	}
	
	public String getResponseBody() {
		return responseBody;
	}
	
	public int getStatusCode() {
		return status;
	}
	
	public boolean isMinimalErrorReporting() {
    	return minimalErrorReporting;
    }

	public void setMinimalErrorReporting(boolean minimalErrorReporting) {
    	this.minimalErrorReporting = minimalErrorReporting;
    }
	
	/**
	 * Builds one blank-node resource typed as an OSLC Error. The status is stored as a string
	 * literal, the message is added, and the custom code is added only when set.
	 */
	private Model reportAsOSLCError() {
		Model errorReportModel = ModelFactory.createDefaultModel();
		Resource subject = errorReportModel.createResource();
		Property property = errorReportModel.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
		Resource resourceObject = errorReportModel.createResource("http://open-services.net/ns/core#Error");
		errorReportModel.add(subject, property, resourceObject);
		property = errorReportModel.createProperty("http://open-services.net/ns/core#statusCode");
		errorReportModel.add(subject, property, String.valueOf(status));
		property = errorReportModel.createProperty("http://open-services.net/ns/core#message");
		errorReportModel.add(subject, property, message);
		if (this.customErrorCode != null) {
		    property = errorReportModel.createProperty("http://galbenia.net/ns/vvc#customErrorCode");
		    errorReportModel.add(subject, property, this.customErrorCode);
		}
		return errorReportModel;
	}
	
	/**
	 * Renders into memory and decodes the bytes as UTF-8. An IOException is logged and replaced by
	 * a fixed text, so callers always get a string.
	 */
	private String report(Representation rep, String requestString, String userName, boolean includeStackTrace) {
		try {
			IErrorReport errorReport = constructErrorReport(requestString, userName, includeStackTrace);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			errorReport.render(rep, bos);
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			if (LOG.isErrorEnabled()) LOG.error(e, requestString);
			return "ERROR rendering error report";
		}
    }

	public String reportRdf(String requestString, String userName, boolean includeStacktrace) {
		return report(Representation.RDF_XML, requestString, userName, includeStacktrace);
	}
	
	public String reportNTriple(String requestString, String userName, boolean includeStacktrace) {
		return report(Representation.RDF_NTRIPLES, requestString, userName, includeStacktrace);
	}
	
	public String reportPlain(String requestString, String userName, boolean includeStacktrace) {
		IErrorReport errorReport = constructErrorReport(requestString, userName, includeStacktrace);
		return reportPlain(errorReport);
	}

	/**
	 * Recurses through the report's cause chain. Each level starts with this exception's
	 * getMessage rather than the nested report's message.
	 */
	private String reportPlain(IErrorReport errorReport) {
		StringBuilder sb = new StringBuilder();
		sb.append(getMessage() + "\n"); //$NON-NLS-1$
		if (errorReport.getDetailedMessage() != null) {
			sb.append(errorReport.getDetailedMessage() + "\n");
		}
		if (errorReport.getSeeAlso() != null) {
			sb.append("seeAlso : " + errorReport.getSeeAlso() + "\n");
		}
		if (errorReport.getCause() != null) {
			sb.append("caused by: \n"); //$NON-NLS-1$
			sb.append(reportPlain(errorReport.getCause()));
		}
		return sb.toString();
	}
	
	/**
	 * Each header is placed on its own line, indented two spaces, and a null body adds no body
	 * section.
	 */
	private String formatJfsResponseDetails(Header[] headers, String body) {
		StringBuilder sb = new StringBuilder();
		sb.append("Jfs Response Headers: \n"); //$NON-NLS-1$
		for (Header header : headers) {
			sb.append("  "); //$NON-NLS-1$
			sb.append(header.toString());
			sb.append("\n"); //$NON-NLS-1$
		}
		if (body != null) {
		  sb.append("Jfs Response Body: \n"); //$NON-NLS-1$
		  sb.append("  " + body); //$NON-NLS-1$
		}
		return sb.toString();
	}
	
	private String formatJfsRequestDetails() {
		StringBuilder sb = new StringBuilder();
		sb.append("Jfs Request Line: \n"); //$NON-NLS-1$
		sb.append("  " + jfsRequest.getRequestLine().toString()); //$NON-NLS-1$
		sb.append("\n"); //$NON-NLS-1$
		sb.append("Jfs Request Headers: \n"); //$NON-NLS-1$
		for (Header header : jfsRequest.getAllHeaders()) {
			sb.append("  "); //$NON-NLS-1$
			sb.append(header.toString());
			sb.append("\n"); //$NON-NLS-1$
		}
		return sb.toString();
	}
	
	/**
	 * Never returns normally. The Exception return type lets callers write "throw propagate(t)" so
	 * the compiler sees the path end.
	 */
	public static Exception propagate(Throwable t) {
		if (t instanceof ServerRuntimeException) {
			throw (ServerRuntimeException) t;
		}
		throw new ServerRuntimeException(t);
	}
	
	/**
	 * Sets the status code and recalculates the severity.
	 */
	public void setStatus(int httpStatus) {
		// Keeps severity consistent with the status, using the same 500 threshold as the
		// constructors.
		status = httpStatus;
		severity = (httpStatus >= 500) ? Severity.CRITICAL : Severity.ERROR;
	}
}
