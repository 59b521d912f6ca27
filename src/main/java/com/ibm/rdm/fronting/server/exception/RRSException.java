package com.ibm.rdm.fronting.server.exception;

import com.ibm.rdm.fronting.server.core.IServiceExchange;

import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.impl.EnglishReasonPhraseCatalog;

/**
 * An error of the server's services that carries the HTTP status code it is answered with. The
 * static factories make the exception that fits a status code; the subclasses of this package
 * let callers catch one kind of failure (not found, gone, forbidden, ...).
 */
public class RRSException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	private String message;

	private transient HttpResponse response;

	private transient HttpRequest request;

	public RRSException(String message) {
		this(HttpStatus.SC_INTERNAL_SERVER_ERROR, message);
	}

	public RRSException(String message, Throwable cause) {
		this(HttpStatus.SC_INTERNAL_SERVER_ERROR, message);
		if (cause != null) {
			initCause(cause);
		}
	}

	public RRSException(String message, int errorCode) {
		this(errorCode, message);
	}

	/**
	 * An error made of several failures: the first is the cause, the others are added as
	 * suppressed exceptions.
	 */
	public RRSException(String message, List<Throwable> errors) {
		this(HttpStatus.SC_INTERNAL_SERVER_ERROR, message);
		if (errors != null) {
			for (Throwable error : errors) {
				if (getCause() == null) {
					initCause(error);
				} else {
					addSuppressed(error);
				}
			}
		}
	}

	/**
	 * An error for a response that a downstream server answered: its status code and reason
	 * phrase become this exception's code and message.
	 */
	public RRSException(HttpResponse response) {
		this(statusCode(response), reasonPhrase(response));
		this.response = response;
	}

	protected RRSException(int errorCode, String message) {
		super();
		this.errorCode = errorCode;
		this.message = message;
	}

	private static int statusCode(HttpResponse response) {
		StatusLine statusLine = response != null ? response.getStatusLine() : null;
		return statusLine != null ? statusLine.getStatusCode() : HttpStatus.SC_INTERNAL_SERVER_ERROR;
	}

	private static String reasonPhrase(HttpResponse response) {
		StatusLine statusLine = response != null ? response.getStatusLine() : null;
		return statusLine != null ? statusLine.getReasonPhrase() : null;
	}

	/**
	 * @return the HTTP status code of this error
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the downstream response this error was made from, or <code>null</code>
	 */
	public HttpResponse getResponse() {
		return response;
	}

	/**
	 * @return the request that failed, when it was set, or <code>null</code>
	 */
	public HttpRequest getRequest() {
		return request;
	}

	/**
	 * @return the message as given, without the status phrase that {@link #getMessage()} falls
	 *         back on
	 */
	public String getOriginalMessage() {
		return message;
	}

	/**
	 * The message given, or else the English phrase of the status code.
	 */
	@Override
	public String getMessage() {
		if (message != null) {
			return message;
		}
		return EnglishReasonPhraseCatalog.INSTANCE.getReason(errorCode, null);
	}

	/**
	 * Changes the HTTP status code that this error is answered with.
	 */
	public RRSException setCode(int errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	public RRSException setMessage(String message) {
		this.message = message;
		return this;
	}

	public RRSException setRequest(HttpRequest request) {
		this.request = request;
		return this;
	}

	public RRSException setHttpResponse(HttpResponse response) {
		this.response = response;
		return this;
	}

	@Override
	public synchronized RRSException initCause(Throwable cause) {
		super.initCause(cause);
		return this;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + errorCode + "]: " + getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Throws the error of the first exchange that ended with one: an RRSException as it is, any
	 * other error as the cause of an internal server error.
	 */
	public static void checkErrors(List<IServiceExchange> exchanges) {
		if (exchanges == null) {
			return;
		}
		for (IServiceExchange exchange : exchanges) {
			Throwable error = exchange.getError();
			if (error instanceof RRSException) {
				throw (RRSException) error;
			}
			if (error != null) {
				throw newInternalServerErrorException(error.getMessage()).initCause(error);
			}
		}
	}

	/**
	 * Makes the exception that fits a status code: the subclass of this package for the codes
	 * that have one, a plain RRSException for the others.
	 */
	public static RRSException newException(int errorCode) {
		return newException(errorCode, null);
	}

	/**
	 * Makes the exception that fits the status of a downstream response, keeping the response.
	 */
	public static RRSException newException(HttpResponse response) {
		return newException(statusCode(response), reasonPhrase(response)).setHttpResponse(response);
	}

	private static RRSException newException(int errorCode, String message) {
		switch (errorCode) {
		case HttpStatus.SC_NOT_MODIFIED:
			return new NotModifiedException(message);
		case HttpStatus.SC_BAD_REQUEST:
			return new BadRequestException(message);
		case HttpStatus.SC_UNAUTHORIZED:
			return new UnauthorizedException(message);
		case HttpStatus.SC_FORBIDDEN:
			return new ForbiddenException(message);
		case HttpStatus.SC_NOT_FOUND:
			return new NotFoundException(message);
		case HttpStatus.SC_CONFLICT:
			return new ConflictException(message);
		case HttpStatus.SC_GONE:
			return new GoneException(message);
		case HttpStatus.SC_PRECONDITION_FAILED:
			return new PreconditionFailedException(message);
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			return new InternalServerErrorException(message);
		case HttpStatus.SC_NOT_IMPLEMENTED:
			return new NotImplementedException(message);
		case HttpStatus.SC_SERVICE_UNAVAILABLE:
			return new ServiceUnavailableException(message);
		default:
			return new RRSException(errorCode, message);
		}
	}

	public static RRSException newRRSException(String message, Throwable cause) {
		RRSException e = new RRSException(message);
		if (cause != null) {
			e.initCause(cause);
		}
		return e;
	}

	public static RRSException newBadRequestException() {
		return new BadRequestException(null);
	}

	public static RRSException newBadRequestException(String message) {
		return new BadRequestException(message);
	}

	/**
	 * A bad request whose parameters are missing or do not fit together.
	 */
	public static RRSException newBadRequestParametersException() {
		return new BadRequestException("Bad request parameters"); //$NON-NLS-1$
	}

	public static RRSException newForbiddenException(String message) {
		return new ForbiddenException(message);
	}

	/**
	 * The user may not run the method on the resource.
	 */
	public static RRSException newMethodForbiddenException(String message) {
		return new ForbiddenException(message);
	}

	public static RRSException newNotFoundException(String message) {
		return new NotFoundException(message);
	}

	/**
	 * The HTTP method is not allowed on the resource.
	 */
	public static RRSException newMethodNotAllowException() {
		return new RRSException(HttpStatus.SC_METHOD_NOT_ALLOWED, null);
	}

	public static RRSException newNotAcceptableException(String message) {
		return new RRSException(HttpStatus.SC_NOT_ACCEPTABLE, message);
	}

	public static RRSException newConflictException() {
		return new ConflictException(null);
	}

	public static RRSException newConflictException(String message) {
		return new ConflictException(message);
	}

	public static RRSException newGoneException() {
		return new GoneException(null);
	}

	public static RRSException newPreconditionFailedException() {
		return new PreconditionFailedException(null);
	}

	public static RRSException newPreconditionFailedException(String message) {
		return new PreconditionFailedException(message);
	}

	public static RRSException newUnsupportedMediaTypeException(String message) {
		return new RRSException(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE, message);
	}

	public static RRSException newInternalServerErrorException() {
		return new InternalServerErrorException(null);
	}

	public static RRSException newInternalServerErrorException(String message) {
		return new InternalServerErrorException(message);
	}

	/**
	 * An internal server error met while working with the storage server's data.
	 */
	public static RRSException newJFS500Exception(String message) {
		return new InternalServerErrorException(message);
	}

	public static RRSException newNotImplementedException(String message) {
		return new NotImplementedException(message);
	}

	public static RRSException newNotModifiedException() {
		return new NotModifiedException(null);
	}

	public static RRSException newBadGatewayException(String message) {
		return new RRSException(HttpStatus.SC_BAD_GATEWAY, message);
	}
}
