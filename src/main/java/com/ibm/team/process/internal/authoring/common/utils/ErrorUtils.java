/*
 * Turns failures into HTTP error responses, and turns error responses from remote servers into
 * exceptions. Each public status helper, such as forbidden or conflict, fetches a localized
 * headline and passes it to error along with either a detail string or a Throwable. error builds a
 * report through errorReport, strips the response headers, sets the status line and writes the
 * report as RDF/XML. handleJfsErrorResponse maps a received status code to a thrown
 * JfsHttpException subtype, and handleJfsHttpException and handleUnknownException map such
 * exceptions back onto the helpers.
 */
package com.ibm.team.process.internal.authoring.common.utils;

import com.ibm.team.jfs.app.error.IErrorReport;
import com.ibm.team.jfs.app.error.ReportFactory;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidConsumerKeyException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidSignatureException;
import com.ibm.team.jfs.app.oauth.OAuthTokenRequestFailedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.eclipse.osgi.util.NLS;

public class ErrorUtils {
	/**
	 * Used only by the two internalError overloads, which log at debug level before the response
	 * is written; no other status is logged here.
	 */
	private static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(ErrorUtils.class));

	/**
	 * Every status has a Throwable overload and a String overload. The Throwable form passes a
	 * null detail, so the report is built from the exception. The String form passes a null
	 * Throwable, so the text becomes the report's detailed message.
	 */
	public static void unauthorizedUser(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		error(request, response, HttpStatus.SC_UNAUTHORIZED, Messages.getClientString("UNAUTHORIZED_USER"), null, t); //$NON-NLS-1$
	}

	public static void unauthorizedUser(HttpRequest request, HttpResponse response, String detailedmessage)
			throws IOException {
		error(request, response, HttpStatus.SC_UNAUTHORIZED, Messages.getClientString("UNAUTHORIZED_USER"), detailedmessage, null); //$NON-NLS-1$
	}

	/**
	 * Logs the Throwable with its stack trace at debug level, then answers 500 with the localized
	 * INTERNAL_ERROR headline.
	 */
	public static void internalError(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		logger.debug("Internal Error", t); //$NON-NLS-1$
		error(request, response, HttpStatus.SC_INTERNAL_SERVER_ERROR, Messages.getClientString("INTERNAL_ERROR"), null, t); //$NON-NLS-1$ 
	}

	public static void internalError(HttpRequest request, HttpResponse response, String detailedmessage)
			throws IOException {
		logger.debug("Internal Error: " + detailedmessage); //$NON-NLS-1$
		error(request, response, HttpStatus.SC_INTERNAL_SERVER_ERROR, Messages.getClientString("INTERNAL_ERROR"), detailedmessage, null); //$NON-NLS-1$ 
	}

	public static void badRequest(HttpRequest request, HttpResponse response, String detailedmessage) throws IOException {
		error(request, response, HttpStatus.SC_BAD_REQUEST, Messages.getClientString("BAD_REQUEST"), detailedmessage, null); //$NON-NLS-1$
	}

	public static void badRequest(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		error(request, response, HttpStatus.SC_BAD_REQUEST, Messages.getClientString("BAD_REQUEST"), null, t); //$NON-NLS-1$
	}

	public static void notFound(HttpRequest request, HttpResponse response, String detailedmessage) throws IOException {
		error(request, response, HttpStatus.SC_NOT_FOUND, Messages.getClientString("NOT_FOUND"), detailedmessage, null); //$NON-NLS-1$
	}

	public static void notFound(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		error(request, response, HttpStatus.SC_NOT_FOUND, Messages.getClientString("NOT_FOUND"), null, t); //$NON-NLS-1$
	}

	public static void unsupportedMediaType(HttpRequest request, HttpResponse response, String detailedmessage)
			throws IOException {
		error(request, response, HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE, Messages.getClientString("UNSUPPORTED_MEDIA_TYPE"), detailedmessage, null); //$NON-NLS-1$
	}

	public static void unsupportedMediaType(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		error(request, response, HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE, Messages.getClientString("UNSUPPORTED_MEDIA_TYPE"), null, t); //$NON-NLS-1$
	}

	public static void forbidden(HttpRequest request, HttpResponse response, String detailedmessage) throws IOException {
		error(request, response, HttpStatus.SC_FORBIDDEN, Messages.getClientString("FORBIDDEN"), detailedmessage, null); //$NON-NLS-1$
	}

	public static void forbidden(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		error(request, response, HttpStatus.SC_FORBIDDEN, Messages.getClientString("FORBIDDEN"), null, t); //$NON-NLS-1$
	}

	public static void conflict(HttpRequest request, HttpResponse response, String detailedmessage) throws IOException {
		error(request, response, HttpStatus.SC_CONFLICT, Messages.getClientString("CONFLICT"), detailedmessage, null); //$NON-NLS-1$
	}

	public static void conflict(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		error(request, response, HttpStatus.SC_CONFLICT, Messages.getClientString("CONFLICT"), null, t); //$NON-NLS-1$
	}

	public static void gone(HttpRequest request, HttpResponse response, String detailedmessage) throws IOException {
		error(request, response, HttpStatus.SC_GONE, Messages.getClientString("GONE"), detailedmessage, null); //$NON-NLS-1$
	}

	public static void gone(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		error(request, response, HttpStatus.SC_GONE, Messages.getClientString("GONE"), null, t); //$NON-NLS-1$
	}

	public static void preconditionFailed(HttpRequest request, HttpResponse response, String detailedmessage)
			throws IOException {
		error(request, response, HttpStatus.SC_PRECONDITION_FAILED, Messages.getClientString("PRECONDITION_FAILED"), detailedmessage, null); //$NON-NLS-1$
	}

	public static void preconditionFailed(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		error(request, response, HttpStatus.SC_PRECONDITION_FAILED, Messages.getClientString("PRECONDITION_FAILED"), null, t); //$NON-NLS-1$
	}

	public static void serviceUnavailable(HttpRequest request, HttpResponse response, String detailedmessage)
			throws IOException {
		error(request, response, HttpStatus.SC_SERVICE_UNAVAILABLE, Messages.getClientString("SERVICE_UNAVAILABLE"), detailedmessage, null); //$NON-NLS-1$
	}

	public static void serviceUnavailable(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		error(request, response, HttpStatus.SC_SERVICE_UNAVAILABLE, Messages.getClientString("SERVICE_UNAVAILABLE"), null, t); //$NON-NLS-1$
	}

	/**
	 * A status that none of the branches tests, such as 200 or 302, makes the method return
	 * normally without throwing.
	 */
	public static void handleJfsErrorResponse(HttpResponse response) throws JfsHttpException {
		// Server replied with error response
		int statusCode = response.getStatusLine().getStatusCode();
		String message = response.getStatusLine().getReasonPhrase();
    	
		// Six statuses (500, 400, 405, 415, 501 and 503) all become
		// HttpInternalServerErrorException, whose message binds the whole remote status line into
		// the localized text. So a remote 400 surfaces locally as an internal error, not as a bad
		// request. The later branches keep the remote reason phrase as the message.
		if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR
				|| statusCode == HttpStatus.SC_BAD_REQUEST
				|| statusCode == HttpStatus.SC_METHOD_NOT_ALLOWED
				|| statusCode == HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE
				|| statusCode == HttpStatus.SC_NOT_IMPLEMENTED
				|| statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE)
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("REMOTE_SERVER_RESPONDED_WITH"), response.getStatusLine()));
		else if (statusCode == HttpStatus.SC_UNAUTHORIZED)
			throw new HttpUnauthorizedException(message);
		else if (statusCode == HttpStatus.SC_FORBIDDEN)
			throw new HttpForbiddenException(message);
		else if (statusCode == HttpStatus.SC_NOT_FOUND)
			throw new HttpNotFoundException(message);
		else if (statusCode == HttpStatus.SC_CONFLICT)
			throw new HttpConflictException(message);
		else if (statusCode == HttpStatus.SC_GONE)
			throw new HttpGoneException(message);
		else if (statusCode == HttpStatus.SC_PRECONDITION_FAILED)
			throw new HttpPreconditionFailedException(message);
	}

	/**
	 * The first instanceof test that matches decides the status. The OAuth token and signature
	 * exceptions answer 401, while the OAuth consumer key and token request exceptions answer 500.
	 * A JfsHttpException that matches no branch leaves the response untouched.
	 */
	public static void handleJfsHttpException(HttpRequest request, HttpResponse response, JfsHttpException e) throws IOException {
		if (e instanceof HttpBadRequestException) {
			badRequest(request, response, e);
		} else if ((e instanceof HttpUnauthorizedException) || (e instanceof OAuthInvalidOrExpiredTokenException) || (e instanceof OAuthInvalidSignatureException)) {
			unauthorizedUser(request, response, e);
		} else if (e instanceof HttpForbiddenException ) {
			forbidden(request, response, e);
		} else if (e instanceof HttpNotFoundException) {
			notFound(request, response, e);
		} else if (e instanceof HttpConflictException) {
			conflict(request, response, e);
		} else if (e instanceof HttpGoneException) {
			gone(request, response, e);
		} else if (e instanceof HttpUnsupportedMediaTypeException) {
			unsupportedMediaType(request, response, e);
		} else if ( (e instanceof HttpInternalServerErrorException) || (e instanceof OAuthInvalidConsumerKeyException) || (e instanceof OAuthTokenRequestFailedException) ) {
			internalError(request, response, e);
		} else if ( e instanceof HttpPreconditionFailedException) {
			preconditionFailed(request, response, e);
		}
	}

	/**
	 * A JfsHttpException keeps its specific status through handleJfsHttpException; every other
	 * Throwable becomes a logged 500.
	 */
	public static void handleUnknownException(HttpRequest request, HttpResponse response, Throwable t) throws IOException {
		if ( t instanceof JfsHttpException ) {
			handleJfsHttpException(request, response, (JfsHttpException) t);
		} else {
			internalError(request, response, t);
		}
	}

    /**
     * message becomes both the reason phrase of the status line and the headline of the report
     * body.
     */
    private static void error(HttpRequest request, HttpResponse response, int status, String message, String detailedmessage, Throwable t)  throws IOException {
    	IErrorReport error = errorReport(status, message, detailedmessage, t);
    	
    	// Drops every header except those named set-cookie, so headers set earlier by the handler
    	// are not sent with the error, while cookies already issued still are.
    	for (Header header: response.getAllHeaders()) {
			if (!header.getName().equals("set-cookie"))
				response.removeHeader(header);
    	}

    	// Always written as HTTP/1.1, replacing whatever status was set before.
    	response.setStatusLine(HttpVersion.HTTP_1_1, status, message);
    	writeErrorReport(error, response);
    }

    /**
     * Renders the whole report into memory first, so the Content-Type header and the entity are
     * set only after rendering has succeeded.
     */
    private static void writeErrorReport(IErrorReport error, HttpResponse response) throws IOException {

    	ByteArrayOutputStream os = new ByteArrayOutputStream(); 
		error.render(IErrorReport.Representation.RDF_XML, os); 
    	os.close();
    	
        String entityMessage = os.toString("UTF-8"); //$NON-NLS-1$
        
		// error has already cleared the earlier headers, so this is the only content type on the
		// response.
		response.setHeader("Content-Type", "application/rdf+xml");//$NON-NLS-1$ //$NON-NLS-2$   	
		
    	response.setEntity(new StringEntity(entityMessage, "UTF-8")); //$NON-NLS-1$
    	
	}

    private static IErrorReport errorReport(int status, String message, String detailedmessage, Throwable t) {
		
		IErrorReport error = null;
		// A detail string of length greater than zero takes precedence over a Throwable when both
		// are given.
		if (detailedmessage != null && detailedmessage.length() > 0) {
			error = ReportFactory.createErrorReport(status, message);
			error.setDetailedMessage(detailedmessage);
		} else if (t != null) {
			IErrorReport cause = ReportFactory.createErrorReport(status, t);
			error = ReportFactory.createErrorReport(status, message, cause);
		} else {
			// With neither input, the report holds only the status and headline;
			// badRequest(request, response, "") ends up here.
			error = ReportFactory.createErrorReport(status, message);
		}
		
		return error;
	}

}
