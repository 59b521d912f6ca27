/*
 * Turns the error status of an Apache HttpClient response into a thrown JfsHttpException, and
 * writes 503 plain-text answers to servlet responses. handleErrorResponse picks the exception
 * class from the caller's map first, then from DEFAULT_EXCEPTIONS, and otherwise uses a plain
 * JfsHttpException carrying the status. newException builds the chosen class by reflection. The
 * one shared state is the static map, which is filled during class initialization and only read
 * afterwards.
 */
package com.ibm.team.jfs.app.util;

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
import org.apache.http.util.EntityUtils;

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
		// Keys are the int status codes autoboxed to Integer, so lookups by status in
		// handleErrorResponse match them by value.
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
		// 304 is the only status below 400 that counts as an error: 200 or 302 returns here, 304
		// goes on to throw HttpNotModifiedException, and 404 throws HttpNotFoundException.
		if (status != HttpServletResponse.SC_NOT_MODIFIED && status < HttpServletResponse.SC_BAD_REQUEST) {
			return;
		}
		// An empty reason phrase falls back to the body; reading the body consumes the entity, so
		// the caller can't read it again after this throws.
		String message = statusLine.getReasonPhrase();
		if (message == null || message.length() == 0) {
			message = bodyOf(response);
		}
		// The caller's map wins over the defaults: with {404: X}, a 404 throws X. A status in
		// neither map, such as 418, throws JfsHttpException(418, message).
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
		// With no entity the message stays null.
		if (entity == null) {
			return null;
		}
		try {
			return EntityUtils.toString(entity);
		} catch (IOException e) {
			// A body that fails to read still yields an exception, carrying the read error's
			// message in place of the body.
			return e.getMessage();
		}
	}

	private static JfsHttpException newException(Class<? extends JfsHttpException> exceptionClass, int status, String message) {
		try {
			// The class needs a public constructor taking one String; only the message is passed
			// to it, not the status. Without such a constructor the NoSuchMethodException branch
			// returns a JfsHttpException with the status instead.
			Constructor<? extends JfsHttpException> constructor = exceptionClass.getConstructor(String.class);
			return constructor.newInstance(message);
		} catch (NoSuchMethodException e) {
			return new JfsHttpException(status, message, e);
		} catch (InstantiationException e) {
			return new JfsHttpException(status, message, e);
		} catch (IllegalAccessException e) {
			return new JfsHttpException(status, message, e);
		} catch (InvocationTargetException e) {
			// The constructor's own exception, not its reflective wrapper, becomes the cause.
			return new JfsHttpException(status, message, e.getCause());
		}
	}

	/**
	 * Answers 503 (service unavailable) with the message as plain text.
	 */
	public static void serviceUnavailable(HttpServletRequest request, HttpServletResponse response, String message) throws IOException {
		response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		response.setContentType("text/plain"); //$NON-NLS-1$
		// The encoding is set before the first getWriter call, which is the only point at which
		// the servlet API still applies it to the writer.
		response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		if (message != null) {
			response.getWriter().write(message);
		}
		// Flushing commits the status and headers even when the message is null and no body is
		// written.
		response.getWriter().flush();
	}
}
