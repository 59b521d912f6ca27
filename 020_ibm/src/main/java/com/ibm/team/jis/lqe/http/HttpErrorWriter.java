/*
 * Turns an error condition into a complete HTTP error response, either as plain text or, for the
 * overloads that take a useJson flag, as a small JSON object. Each public helper fixes the status,
 * picks a headline and hands it, with an optional detail string or throwable, to
 * writeErrorPlainText or writeErrorJson. Headlines come from ErrorMessageHelper, localized by the
 * request's locales, or from Messages.getServerString by key. Both writers set status and content
 * type, write the body and flush the buffer, which commits the response, so callers should write
 * nothing further to it.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.integration.lqe.lib.utils.error.ErrorMessageHelper;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HttpErrorWriter {

	private static final Log logger = LogFactory.getLog(HttpErrorWriter.class);
	
	/**
	 * Plain text only; the throwable supplies the detail line, taken from its cause when it has
	 * one.
	 */
	public static void unauthorizedUser(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_UNAUTHORIZED, null, Messages.getServerString("http.error.utils.ErrorUtils.UNAUTHORIZED_USER"), null, t);
	}	
	
	/**
	 * The headline differs by format: JSON uses the locale-based ErrorMessageHelper text, while
	 * plain text uses the fixed server string, so the two outputs need not read the same.
	 */
	public static void unauthorizedUser(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException {
		String message = ErrorMessageHelper.getErrorMessage(javax.servlet.http.HttpServletResponse.SC_UNAUTHORIZED, request.getLocales());
		if (useJson)
			writeErrorJson(response, HttpServletResponse.SC_UNAUTHORIZED, message, detailedmessage, null);
		else
			writeErrorPlainText(request, response, HttpServletResponse.SC_UNAUTHORIZED, null, Messages.getServerString("http.error.utils.ErrorUtils.UNAUTHORIZED_USER"), detailedmessage, null);
		
	}			
	
	
	public static void internalError(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException {
		// Logged at debug level before any output, so the full throwable is kept in the log even
		// though the response carries just one message line from it.
		logger.debug("Internal Error", t);
		String message = ErrorMessageHelper.getErrorMessage(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request.getLocales());
		if (useJson)
			writeErrorJson(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, null, t);
		else
			writeErrorPlainText(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null, message, null, t);
		
	}
	
	public static void internalError(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException {
		logger.debug("Internal Error: "+detailedmessage);
		String message = ErrorMessageHelper.getErrorMessage(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request.getLocales());
		if (useJson)
			writeErrorJson(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, detailedmessage, null);
		else
			writeErrorPlainText(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null, message, detailedmessage, null);
		
	}
	
	/**
	 * This and the following status helpers up to preconditionFailed always write plain text with
	 * a server-string headline; the String overload adds the caller's detail, the Throwable
	 * overload adds the exception's message.
	 */
	public static void badRequest(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST, null, Messages.getServerString("http.error.utils.ErrorUtils.BAD_REQUEST"), detailedmessage, null);
	}
	
	public static void badRequest(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST, null, Messages.getServerString("http.error.utils.ErrorUtils.BAD_REQUEST"), null, t);
	}
	
	public static void notFound(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException {
		// Here the headline comes from ErrorMessageHelper for both formats, unlike the
		// plain-text-only helpers above that use server strings.
		String message = ErrorMessageHelper.getErrorMessage(javax.servlet.http.HttpServletResponse.SC_NOT_FOUND, request.getLocales());
		if (useJson)
			writeErrorJson(response, HttpServletResponse.SC_NOT_FOUND, message, detailedmessage, null);
		else
			writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_FOUND, null, message, detailedmessage, null);
	}
	
	public static void notFound(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException {
		String message = ErrorMessageHelper.getErrorMessage(javax.servlet.http.HttpServletResponse.SC_NOT_FOUND, request.getLocales());
		if (useJson)
			writeErrorJson(response, HttpServletResponse.SC_NOT_FOUND, message, null, t);
		else
			writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_FOUND, null, message, null, t);
	}
	
	public static void methodNotAllowed(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, null, Messages.getServerString("http.error.utils.ErrorUtils.METHOD_NOT_ALLOWED"), detailedmessage, null);
	}
	
	public static void methodNotAllowed(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, null, Messages.getServerString("http.error.utils.ErrorUtils.METHOD_NOT_ALLOWED"), null, t);
	}
	
	public static void notAcceptable(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_ACCEPTABLE, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_ACCEPTABLE"), detailedmessage, null);
	}
	
	public static void notAcceptable(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_ACCEPTABLE, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_ACCEPTABLE"), null, t);
	}
	
	public static void notImplemented(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_IMPLEMENTED, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_IMPLEMENTED"), detailedmessage, null);
	}
	
	public static void notImplemented(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_IMPLEMENTED, null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_IMPLEMENTED"), null, t);
	}
	
	public static void unsupportedMediaType(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, null, Messages.getServerString("http.error.utils.ErrorUtils.UNSUPPORTED_MEDIA_TYPE"), detailedmessage, null);
	}
	
	public static void unsupportedMediaType(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, null, Messages.getServerString("http.error.utils.ErrorUtils.UNSUPPORTED_MEDIA_TYPE"), null, t);
	}
	
	public static void forbidden(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_FORBIDDEN, null, Messages.getServerString("http.error.utils.ErrorUtils.FORBIDDEN"), detailedmessage, null);
	}
	
	public static void forbidden(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_FORBIDDEN, null, Messages.getServerString("http.error.utils.ErrorUtils.FORBIDDEN"), null, t);
	}
	
	public static void conflict(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_CONFLICT, null, Messages.getServerString("http.error.utils.ErrorUtils.CONFLICT"), detailedmessage, null);
	}
	
	public static void conflict(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_CONFLICT, null, Messages.getServerString("http.error.utils.ErrorUtils.CONFLICT"), null, t);
	}
	
	public static void gone(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_GONE, null, Messages.getServerString("http.error.utils.ErrorUtils.GONE"), detailedmessage, null);
	}
	
	public static void gone(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_GONE, null, Messages.getServerString("http.error.utils.ErrorUtils.GONE"), null, t);
	}

	public static void preconditionFailed(HttpServletRequest request, HttpServletResponse response, String detailedmessage) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_PRECONDITION_FAILED, null, Messages.getServerString("http.error.utils.ErrorUtils.PRECONDITION_FAILED"), detailedmessage, null);
	}
	
	public static void preconditionFailed(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		writeErrorPlainText(request, response, HttpServletResponse.SC_PRECONDITION_FAILED, null, Messages.getServerString("http.error.utils.ErrorUtils.PRECONDITION_FAILED"), null, t);
	}
	
	/**
	 * Same status for all three overloads; with useJson the body is a JSON object with title and
	 * message, otherwise the headline plus the detail line.
	 */
	public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException {
		String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request.getLocales());
		if (useJson)
			writeErrorJson(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, detailedmessage, null);
		else
			writeErrorPlainText(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, null, message, detailedmessage, null);
	}
	
	/**
	 * When both a detail and a throwable are given, JSON carries both, but plain text shows only
	 * the detail because writeErrorPlainText ignores the throwable once a non-empty detail is
	 * present.
	 */
	public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, String detailedmessage, Throwable t, boolean useJson) throws IOException {
		String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request.getLocales());
		if (useJson)
			writeErrorJson(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, detailedmessage, t);
		else
			writeErrorPlainText(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, null, message, detailedmessage, t);
	}
	
	public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException {
		String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request.getLocales());
		if (useJson)
			writeErrorJson(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, null, t);
		else
			writeErrorPlainText(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, null, message, null, t);
		
	}
	
	/**
	 * The response status and headline are the remote call's own status code and exception
	 * message, so a 404 from the remote server is passed on as a 404 here; the output is always
	 * plain text.
	 */
	public static void writeHttpResponseExceptionAsError(HttpServletRequest request, HttpServletResponse response, HttpResponseException e) throws IOException{
		writeErrorPlainText(request, response, e.getStatusCode(), null, e.getMessage(), null, e);
	}
	
	/**
	 * useJson only affects the fallback branch: an HttpResponseException is written as plain text
	 * regardless of the flag, and any other throwable becomes a 500.
	 */
	public static void writeUnknownExceptionAsError(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException{
		if(t instanceof HttpResponseException){
			writeHttpResponseExceptionAsError(request, response, (HttpResponseException)t);
		}else{
			internalError(request, response, t, useJson);
		}
	}
	
	/**
	 * Builds a JSON object with up to three keys, omitting any whose value is null: title for the
	 * headline, message for the detail and stackTrace for a throwable's text. Unlike the
	 * plain-text writer it writes a body for HEAD requests too and sets no charset on the content
	 * type.
	 */
	private static void writeErrorJson(HttpServletResponse response, int status, String title, String message, Throwable t) throws IOException {
		JSONObject json = new JSONObject();
		try {
			if (title != null)
				json.put("title", title);
			if (message != null)
				json.put("message", message);
			if (t != null) {
				String cause = null;
				// Only one level of cause is inspected: for an exception wrapping one whose
				// message is "disk full", stackTrace becomes "disk full" rather than the outer
				// message; the outer message is used only when there is no cause.
				if (t.getCause() == null) {
					if (t.getLocalizedMessage() != null) {
						cause = t.getLocalizedMessage();
					}
				} else if (t.getCause().getLocalizedMessage() != null) {
					cause = t.getCause().getLocalizedMessage();
				}
				if (cause != null) {
					json.put("stackTrace", cause);
				}
			}
		} catch (JSONException e) {
			// Wrapped so callers handle a single checked exception type; nothing has been written
			// to the response at this point.
			throw new IOException(e);
		}
		// Status and content type are set before the body is written and the buffer flushed, since
		// headers can no longer change once the response is committed.
		response.setContentType("application/json");
		response.setStatus(status);
		response.getWriter().write(json.toString(false));
		response.flushBuffer();
	}
	
	/**
	 * Writes the headline, then at most one extra line: the non-empty detailedmessage if given,
	 * otherwise the throwable's text chosen as in writeErrorJson. For example, badRequest with
	 * detail "missing id" yields the headline, a newline, then "missing id".
	 */
	public static void writeErrorPlainText(HttpServletRequest request, HttpServletResponse response, int status, String subStatus, String message, String detailedmessage, Throwable t) throws IOException {
		response.setStatus(status);
		// The UTF-8 charset must be set before getWriter is called, or the writer would use the
		// container's default encoding for localized text.
		response.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString());
		// HEAD responses get the status and headers only; no body is written and the buffer is not
		// flushed here.
		if (!request.getMethod().equals(HttpConstants.HttpMethod.HEAD.name())) {
			// An empty detail string counts as absent, so the throwable is used instead when one
			// is given.
			if (detailedmessage != null && detailedmessage.length() > 0)
				message += '\n' + detailedmessage;
			else if (t != null) {
				if (t.getCause() == null) {
					if (t.getLocalizedMessage() != null) {
						message += '\n' + t.getLocalizedMessage();
					}
				} else if (t.getCause().getLocalizedMessage() != null) {
					message += '\n' + t.getCause().getLocalizedMessage();
				}
			}
			response.getWriter().write(message);
			response.flushBuffer();
		}

	}
	
}
