/*
 * Writes HTTP error responses: each public method fixes a status code and a title, then hands off
 * to one of two writers. writeErrorPlainText sets the status and a UTF-8 text/plain type and,
 * except for HEAD requests, writes the title followed by either the detailed message or the stack
 * trace. writeErrorJson writes a JSON object with optional title, message and stackTrace fields.
 * Methods that take useJson choose between the two writers; the others always write plain text
 * with a title from Messages.getServerString. Both writers flush, which commits the response.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.integration.lqe.lib.utils.error.ErrorMessageHelper;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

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
    private static final Log logger = LogFactory
            .getLog(HttpErrorWriter.class);

    /**
     * Plain text only; since no detailed message is given, the stack trace of t, when t is not
     * null, follows the title.
     */
    public static void unauthorizedUser(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
        writeErrorPlainText(request, response,
                HttpServletResponse.SC_UNAUTHORIZED, null,
                Messages.getServerString("http.error.utils.ErrorUtils.UNAUTHORIZED_USER"), null, t);
    }
    
    /**
     * The two formats use different titles: JSON gets ErrorMessageHelper's locale-based text for
     * 401, while plain text gets the UNAUTHORIZED_USER server string.
     */
    public static void unauthorizedUser(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException {
        String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_UNAUTHORIZED, request.getLocales(),
                new String[] {});
        if (useJson) {
            writeErrorJson(response, HttpServletResponse.SC_UNAUTHORIZED, message, detailedmessage, null);
        }
        else {
            writeErrorPlainText(request, response,
                    HttpServletResponse.SC_UNAUTHORIZED, null,
                    Messages.getServerString("http.error.utils.ErrorUtils.UNAUTHORIZED_USER"), detailedmessage, null);
        }
    }
    
    /**
     * Logs t at debug level before writing; in JSON the stack trace goes into the stackTrace
     * field, and in plain text it follows the title.
     */
    public static void internalError(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException {
        logger.debug("Internal Error", t);

        // The title comes from ErrorMessageHelper for the status and the request's locales, and is
        // shared by both formats.
        String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request.getLocales(),
                new String[] {});
        if (useJson) {
            writeErrorJson(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, null, t);
        }
        else {
            writeErrorPlainText(request, response,
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null, message, null, t);
        }
    }
    
    /**
     * This variant has no throwable, so only the detailed message is logged and written, and no
     * stack trace appears in either format.
     */
    public static void internalError(HttpServletRequest request, HttpServletResponse response, String detailedmessage, boolean useJson) throws IOException {
        logger.debug("Internal Error: " + detailedmessage);

        String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request.getLocales(),
                new String[] {});
        if (useJson) {
            writeErrorJson(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, detailedmessage, null);
        }
        else {
            writeErrorPlainText(request, response,
                    HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null, message, detailedmessage, null);
        }
    }
    
    /**
     * The badRequest, methodNotAllowed, notAcceptable, notImplemented, unsupportedMediaType,
     * forbidden, conflict, gone and preconditionFailed pairs below all follow one shape: plain
     * text only, a fixed server-string title, and either a detailed message or a throwable whose
     * stack trace becomes the second part of the body.
     */
    public static void badRequest(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage) throws IOException {
        writeErrorPlainText(request, response,
                HttpServletResponse.SC_BAD_REQUEST, null,
                Messages.getServerString("http.error.utils.ErrorUtils.BAD_REQUEST"), detailedmessage, null);
    }

    public static void badRequest(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_BAD_REQUEST,
                null, Messages.getServerString("http.error.utils.ErrorUtils.BAD_REQUEST"), null, t);
    }
    
    /**
     * Both formats use ErrorMessageHelper's 404 text here, so JSON and plain text carry the same
     * title.
     */
    public static void notFound(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage, boolean useJson) throws IOException {
        String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_NOT_FOUND, request.getLocales(), new String[] {});
        if (useJson) {
            writeErrorJson(response, HttpServletResponse.SC_NOT_FOUND, message, detailedmessage, null);
        }
        else {
            writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_FOUND,
                    null, message, detailedmessage, null);
        }
    }

    public static void notFound(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException {
        String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_NOT_FOUND, request.getLocales(), new String[] {});
        if (useJson) {
            writeErrorJson(response, HttpServletResponse.SC_NOT_FOUND, message, null, t);
        }
        else {
            writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_FOUND,
                    null, message, null, t);
        }
    }

    public static void methodNotAllowed(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage) throws IOException {
        writeErrorPlainText(request, response,
                HttpServletResponse.SC_METHOD_NOT_ALLOWED, null,
                Messages.getServerString("http.error.utils.ErrorUtils.METHOD_NOT_ALLOWED"), detailedmessage, null);
    }

    public static void methodNotAllowed(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
        writeErrorPlainText(request, response,
                HttpServletResponse.SC_METHOD_NOT_ALLOWED, null,
                Messages.getServerString("http.error.utils.ErrorUtils.METHOD_NOT_ALLOWED"), null, t);
    }
    
    public static void notAcceptable(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage) throws IOException {
        writeErrorPlainText(request, response,
                HttpServletResponse.SC_NOT_ACCEPTABLE, null,
                Messages.getServerString("http.error.utils.ErrorUtils.NOT_ACCEPTABLE"), detailedmessage, null);
    }

    public static void notAcceptable(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_ACCEPTABLE,
                null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_ACCEPTABLE"), null, t);
    }
    
    public static void notImplemented(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage) throws IOException {
        writeErrorPlainText(request, response,
                HttpServletResponse.SC_NOT_IMPLEMENTED, null,
                Messages.getServerString("http.error.utils.ErrorUtils.NOT_IMPLEMENTED"), detailedmessage, null);
    }
    
    public static void notImplemented(HttpServletRequest request, HttpServletResponse response,
            Throwable t) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_NOT_IMPLEMENTED,
                null, Messages.getServerString("http.error.utils.ErrorUtils.NOT_IMPLEMENTED"), null, t);
    }
    
    public static void unsupportedMediaType(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage) throws IOException {
        writeErrorPlainText(request, response,
                HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, null,
                Messages.getServerString("http.error.utils.ErrorUtils.UNSUPPORTED_MEDIA_TYPE"), detailedmessage, null);
    }

    public static void unsupportedMediaType(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
                null, Messages.getServerString("http.error.utils.ErrorUtils.UNSUPPORTED_MEDIA_TYPE"), null, t);
    }
    
    public static void forbidden(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_FORBIDDEN,
                null, Messages.getServerString("http.error.utils.ErrorUtils.FORBIDDEN"), detailedmessage, null);
    }

    public static void forbidden(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_FORBIDDEN,
                    null, Messages.getServerString("http.error.utils.ErrorUtils.FORBIDDEN"), null, t);
    }
    
    public static void conflict(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_CONFLICT,
                null, Messages.getServerString("http.error.utils.ErrorUtils.CONFLICT"), detailedmessage, null);
    }

    public static void conflict(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_CONFLICT,
                    null, Messages.getServerString("http.error.utils.ErrorUtils.CONFLICT"), null, t);
    }
    
    public static void gone(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_GONE,
                null, Messages.getServerString("http.error.utils.ErrorUtils.GONE"), detailedmessage, null);
    }

    public static void gone(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_GONE,
                    null, Messages.getServerString("http.error.utils.ErrorUtils.GONE"), null, t);
    }
    
    public static void preconditionFailed(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_PRECONDITION_FAILED,
                null, Messages.getServerString("http.error.utils.ErrorUtils.PRECONDITION_FAILED"), detailedmessage, null);
    }

    public static void preconditionFailed(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
        writeErrorPlainText(request, response, HttpServletResponse.SC_PRECONDITION_FAILED,
                    null, Messages.getServerString("http.error.utils.ErrorUtils.PRECONDITION_FAILED"), null, t);
    }
    
    public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage, boolean useJson) throws IOException {
        String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request.getLocales(),
                new String[] {});
        if (useJson) {
            writeErrorJson(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, detailedmessage, null);
        }
        else {
            writeErrorPlainText(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, null, message, detailedmessage, null);
        }
    }
    
    /**
     * When both detailedmessage and t are given, JSON carries both, but plain text shows only the
     * detailed message because writeErrorPlainText prefers it over the stack trace; an empty
     * detailedmessage lets the stack trace through instead.
     */
    public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response,
            String detailedmessage, Throwable t, boolean useJson) throws IOException {
        String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request.getLocales(),
                new String[] {});
        if (useJson) {
            writeErrorJson(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, detailedmessage, t);
        }
        else {
            writeErrorPlainText(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, null, message, detailedmessage, t);
        }
    }

    public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException {
        String message = ErrorMessageHelper.getErrorMessage(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request.getLocales(),
                new String[] {});
        if (useJson) {
            writeErrorJson(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, message, null, t);
        }
        else {
            writeErrorPlainText(request, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, null, message, null, t);
        }
    }

    /**
     * The status and title come from the exception itself, so an upstream 404 becomes a 404 here,
     * with the exception's stack trace appended as plain text.
     */
    public static void writeHttpResponseExceptionAsError(HttpServletRequest request, HttpServletResponse response, HttpResponseException e) throws IOException {
        writeErrorPlainText(request, response, e.getStatusCode(), null, e.getMessage(), null, e);
    }
    
    /**
     * Dispatches by type: an HttpResponseException keeps its own status and is always written as
     * plain text, whatever useJson says, while any other throwable becomes a 500 through
     * internalError, which honours useJson. For example, an HttpResponseException with status 403
     * yields a 403 text response, while a NullPointerException yields a 500.
     */
    public static void writeUnknownExceptionAsError(HttpServletRequest request, HttpServletResponse response, Throwable t, boolean useJson) throws IOException {
        if (t instanceof HttpResponseException) {
            writeHttpResponseExceptionAsError(request, response, (HttpResponseException)t);
        }
        else {
            internalError(request, response, t, useJson);
        }
    }
    
    /**
     * Null arguments leave their field out, so a call with only a title writes a one-field object;
     * title holds the short text, and message holds the detail.
     */
    private static void writeErrorJson(HttpServletResponse response, final int status, String title, String message, Throwable t) throws IOException {
        JSONObject json = new JSONObject();
        try {
            if (title != null)
                json.put("title", title);
            if (message != null)
                json.put("message", message);
            if (t != null) {
                // The stack trace is captured into a string through a PrintWriter so it can be
                // stored as one JSON field.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                json.put("stackTrace", sw.toString());
            }
        } catch (JSONException e) {
            // A failure to put a field is turned into an IOException before anything has been
            // sent, so the response is still untouched at that point.
            throw new IOException(e);
        }
        // The content type and status are set before getWriter is used, because they can no longer
        // change once the body has been flushed.
        response.setContentType("application/json");
        response.setStatus(status);
        response.getWriter().write(json.toString(false));
        // Flushing commits the response, so the status and headers are final when this method
        // returns.
        response.flushBuffer();
    }

	public static void writeErrorPlainText(HttpServletRequest request, HttpServletResponse response,
			final int status, String subStatus, String message, String detailedmessage, Throwable t) throws IOException{
		// The status and content type are set for every method, so even a HEAD response reports
		// the error status and type without a body.
		response.setStatus(status);
				
        // Built from the HttpCore constants, giving a text/plain type with a UTF-8 charset
        // parameter.
        response.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString());
		
		if (!request.getMethod().equals(HttpConstants.HttpMethod.HEAD.name())) { // body iff not HEAD
			// The detailed message takes priority over the stack trace: when both are present,
			// only the detail is appended, and an empty detail counts as absent. For example,
			// title "Bad Request" with detail "missing id" gives the body "Bad Request\nmissing
			// id".
			if(detailedmessage != null && detailedmessage.length() > 0) {
				message = message + '\n' + detailedmessage;
			}else if(t != null) {
				StringWriter stackTrace = new StringWriter();
				PrintWriter pw = new PrintWriter(stackTrace);
				t.printStackTrace(pw);
				message = message + '\n' + stackTrace.toString();
			}
			// The body is the title alone when neither a non-empty detail nor a throwable was
			// supplied.
			response.getWriter().write(message);
			response.flushBuffer();
		}
	}
    
}
