package com.ibm.team.gc.sdk.service.exception;

import com.ibm.team.gc.sdk.service.internal.helper.AbstractErrorResponse;
import com.ibm.team.gc.sdk.service.internal.helper.JsonErrorResponse;
import com.ibm.team.gc.sdk.service.internal.helper.RdfErrorResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Prevents to expose an interface for the {@link GcSdkGcApplicationErrorException} parts.
 * This factory returns the most specific exception possible. If no specific
 * exception object can be derived, one is chosen by the HTTP status code, falling back to
 * {@link GcSdkGcApplicationInternalErrorException}.
 */
public class GcApplicationErrorExceptionFactory {
	
	/**
	 * Picks the body parser from the Content-Type header. Any IllegalArgumentException raised
	 * while parsing or mapping falls back to the status code alone, so only a status of 300 or
	 * below escapes as IllegalArgumentException.
	 */
	public static GcSdkGcApplicationErrorException create(HttpResponse httpResponse) throws IllegalArgumentException {
		if (httpResponse == null) {
			throw new IllegalArgumentException("No HttpResponse provided."); //$NON-NLS-1$
		}
		try {
			Header contentType = httpResponse.getFirstHeader("Content-Type");
			AbstractErrorResponse errorResponse;
			// A contains check also matches values with parameters, e.g. "application/json;
			// charset=UTF-8". A missing header or any other type is treated as RDF.
			if (contentType != null && contentType.getValue().contains("application/json")) { //$NON-NLS-1$
				errorResponse = new JsonErrorResponse(httpResponse);
			}	else {
				errorResponse = new RdfErrorResponse(httpResponse);
			}
			return create(errorResponse);
		} catch (IllegalArgumentException e) {
			// Body-less fallback: the exception built here carries no error response, so
			// getGcMessage and getDetailedGcMessage return null.
			return create(httpResponse.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * If the {@link GcApplicationErrorExceptionFactory} cannot derive the correct exception from
	 * the AbstractErrorResponse, it will use the HTTP Status to create the exception. If the HTTP Status
	 * is not able to map to a more specific exception a GcApplicationInternalErrorException 
	 * will be returned.
	 * 
	 * @param errorResponse A parsed errorResponse from an HttpResponse.
	 * @return An exception derived from the errorResponse and the contained HTTP Status code.
	 * @throws IllegalArgumentException if errorResponse or its containing ErrorReport is NULL. 
	 */
	public static GcSdkGcApplicationErrorException create(AbstractErrorResponse errorResponse) throws IllegalArgumentException {
		if (errorResponse == null || errorResponse.getErrorReport() == null) {
			throw new IllegalArgumentException("No AbstractErrorResponse provided."); //$NON-NLS-1$
		}
		
		// The status comes from the parsed error report, not from the HTTP status line.
		int httpStatusCode = errorResponse.getErrorReport().getStatus();
		
		// First try to create the most specific exception based on the Server Error Code
		String serverErrorCode = errorResponse.getServerErrorCode();
		// Server error codes win over the status. They are matched exactly and case-sensitively
		// against each subclass's getServerErrorCode.
		if (serverErrorCode != null) {
			if (serverErrorCode.equals(GcSdkGcRequestIllegalArgumentException.getServerErrorCode())) {
				return new GcSdkGcRequestIllegalArgumentException(httpStatusCode, errorResponse);
			} else if (serverErrorCode.equals(GcSdkGcNotFoundException.getServerErrorCode())) {
				return new GcSdkGcNotFoundException(httpStatusCode, errorResponse);
			} else if (serverErrorCode.equals(GcSdkGcUriIsNotGlobalConfigurationException.getServerErrorCode())) {
				return new GcSdkGcUriIsNotGlobalConfigurationException(httpStatusCode, errorResponse);
			}
		}
		// Only a 500 keeps the parsed error response. Every other status goes through create(int)
		// and loses it.
		if (httpStatusCode == 500) {
			return new GcSdkGcApplicationInternalErrorException(httpStatusCode, errorResponse);
		}
		return create(httpStatusCode);
	}
	
	/**
	 * Creates and returns a specific subclass of JfsHttpException according to the provided HTTP Status code.
	 * @param httpStatusCode
	 * @return the most specific subclass of JfsHttpException based on the HttpStatus code.
	 * @throws IllegalArgumentException if httpStatusCode <= 300
	 */
	public static GcSdkGcApplicationErrorException create(int httpStatusCode) throws IllegalArgumentException {
		// Statuses up to and including 300 are not errors here. A 301 passes and ends up as an
		// internal error.
		if (httpStatusCode <= 300) {
			throw new IllegalArgumentException("No valid Http status error code provided."); //$NON-NLS-1$
		}
		if (httpStatusCode == 400) {
			return new GcSdkUnsupportedGcRequestException(400);
		} else if (httpStatusCode == 404) {
			return new GcSdkGcRequestNoResultsException(404);
		} else {
			// Every status other than 400 and 404 becomes an internal error fixed at 500, e.g. a
			// 503 yields an exception reporting 500.
			return new GcSdkGcApplicationInternalErrorException(500);
		}
	}
}
