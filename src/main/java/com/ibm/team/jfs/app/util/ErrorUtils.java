package com.ibm.team.jfs.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import com.ibm.team.jfs.app.error.IErrorReport;
import com.ibm.team.jfs.app.error.ReportFactory;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpNotAcceptableException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpNotImplementedException;
import com.ibm.team.jfs.app.http.HttpNotModifiedException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.HttpUnsupportedMediaTypeException;
import com.ibm.team.jfs.app.http.JfsHttpException;

/**
 * Turns the error responses of other servers into exceptions, and answers requests with an
 * error.
 */
public final class ErrorUtils {

	/** The exception of each error status, where no other is asked for. */
	private static final Map<Integer, Class<? extends JfsHttpException>> DEFAULT_EXCEPTIONS = new HashMap<Integer, Class<? extends JfsHttpException>>();

	static {
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_NOT_MODIFIED, HttpNotModifiedException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_BAD_REQUEST, HttpBadRequestException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_UNAUTHORIZED, HttpUnauthorizedException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_FORBIDDEN, HttpForbiddenException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_NOT_FOUND, HttpNotFoundException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_METHOD_NOT_ALLOWED, HttpMethodNotAllowedException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_NOT_ACCEPTABLE, HttpNotAcceptableException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_CONFLICT, HttpConflictException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_GONE, HttpGoneException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_PRECONDITION_FAILED, HttpPreconditionFailedException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, HttpUnsupportedMediaTypeException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, HttpInternalServerErrorException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_NOT_IMPLEMENTED, HttpNotImplementedException.class);
		DEFAULT_EXCEPTIONS.put(HttpServletResponse.SC_SERVICE_UNAVAILABLE, HttpServiceUnavailableException.class);
	}

	private ErrorUtils() {
	}

	/**
	 * Throws the exception of a response's error status (304 and 400 on); a response of any
	 * other status is left alone. The message is the response's reason phrase or, when it has
	 * none, its body.
	 *
	 * @param statusToException the exception of each status, before the usual ones (the status's
	 *        own exception, or JfsHttpException with the status); null for the usual ones
	 */
	public static void handleErrorResponse(HttpResponse response, Map<Integer, Class<? extends JfsHttpException>> statusToException) throws JfsHttpException {
		StatusLine statusLine = response.getStatusLine();
		int status = statusLine.getStatusCode();
		if (status != HttpServletResponse.SC_NOT_MODIFIED && status < HttpServletResponse.SC_BAD_REQUEST) {
			return;
		}
		String message = statusLine.getReasonPhrase();
		if (message == null || message.length() == 0) {
			message = bodyOf(response);
		}
		Class<? extends JfsHttpException> exceptionClass = statusToException == null ? null : statusToException.get(status);
		if (exceptionClass == null) {
			exceptionClass = DEFAULT_EXCEPTIONS.get(status);
		}
		if (exceptionClass == null) {
			throw new JfsHttpException(status, message);
		}
		throw newException(exceptionClass, status, message);
	}

	private static String bodyOf(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		try {
			return EntityUtils.toString(entity);
		} catch (IOException e) {
			return e.getMessage();
		}
	}

	private static JfsHttpException newException(Class<? extends JfsHttpException> exceptionClass, int status, String message) {
		try {
			Constructor<? extends JfsHttpException> constructor = exceptionClass.getConstructor(String.class);
			return constructor.newInstance(message);
		} catch (NoSuchMethodException e) {
			return new JfsHttpException(status, message, e);
		} catch (InstantiationException e) {
			return new JfsHttpException(status, message, e);
		} catch (IllegalAccessException e) {
			return new JfsHttpException(status, message, e);
		} catch (InvocationTargetException e) {
			return new JfsHttpException(status, message, e.getCause());
		}
	}

	/**
	 * Answers 503 (service unavailable) with the message as plain text.
	 */
	public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, String message) throws IOException {
		response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		response.setContentType("text/plain"); //$NON-NLS-1$
		response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		if (message != null) {
			response.getWriter().write(message);
		}
		response.getWriter().flush();
	}

	/**
	 * An error report of the exception (with its status code for an HTTP exception, else 500) as
	 * an entity in the form the client accepts: N-Triples (text/plain) when its Accept header
	 * names that but not RDF/XML, else RDF/XML (application/rdf+xml). The content is UTF-8.
	 *
	 * @param exception the error
	 * @param acceptable the media types the client accepts, as its Accept headers joined by commas
	 */
	public static StringEntity createErrorReportEntity(Exception exception, String acceptable) throws IOException {
		int status = exception instanceof JfsHttpException ? ((JfsHttpException) exception).getStatusCode() : 500;
		IErrorReport report = ReportFactory.createErrorReport(status, exception);
		String accept = acceptable == null ? "" : acceptable.toLowerCase(); //$NON-NLS-1$
		boolean ntriples = !accept.contains("application/rdf+xml") //$NON-NLS-1$
				&& (accept.contains("text/plain") || accept.contains("application/n-triples")); //$NON-NLS-1$ //$NON-NLS-2$
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		report.render(ntriples ? IErrorReport.Representation.RDF_NTRIPLES : IErrorReport.Representation.RDF_XML, out);
		String mimeType = ntriples ? "text/plain" : "application/rdf+xml"; //$NON-NLS-1$ //$NON-NLS-2$
		StringEntity entity = new StringEntity(out.toString("UTF-8"), ContentType.create(mimeType, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		entity.setContentType(mimeType);
		return entity;
	}
}
