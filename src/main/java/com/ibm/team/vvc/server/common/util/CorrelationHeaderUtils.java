package com.ibm.team.vvc.server.common.util;

import java.util.UUID;

import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Utility for managing Correlation IDs in Request/Response headers
 */
public class CorrelationHeaderUtils {

	public static final String HEADER_CORRELATION_ID = "X-ibm-internal-dm-request-correlation-ID"; //$NON-NLS-1$
	
	/**
	 * Reuses an existing correlation ID, stripped of CR and LF, or adds a new random one. Returns
	 * the ID in use.
	 */
	public String addCorrelationHeader(HttpMessage message) {
		if (!message.containsHeader(HEADER_CORRELATION_ID)) {
			return appendCorrelationHeader(message);
		} else {
			// If several correlation headers are present, the last one wins.
			String value = message.getLastHeader(HEADER_CORRELATION_ID).getValue();
			return removeCRLF(value);
		}
	}

	/**
	 * Add a new X-ibm-internal-dm-request-correlation-ID header to the message,
	 * creating a new ID
	 * 
	 * @param message
	 *            HttpMessage to append the header to
	 * @return Value of the appended header
	 */
	public String appendCorrelationHeader(HttpMessage message) {
		return appendCorrelationHeader(message, null);
	}

	/**
	 * Add the specified X-ibm-internal-dm-request-correlation-ID header to the
	 * message. If no value is supplied, generate a new ID.
	 * 
	 * @param message
	 *            HttpMessage to append the header to
	 * @param correlationHeaderValue
	 *            Value to use, or null to create a new one
	 * @return Value of the appended header
	 */
	public String appendCorrelationHeader(HttpMessage message, String correlationHeaderValue) {
		String cId = (correlationHeaderValue == null) ? getNewCorrelationId() : removeCRLF(correlationHeaderValue);
		// addHeader keeps any existing correlation header, so the message can end up with two.
		// setCorrelationHeader replaces instead.
		message.addHeader(HEADER_CORRELATION_ID, cId);
		return cId;
	}
	
	/**
	 * @return A copy of input with all carriage returns and newlines
	 *         removed
	 */
	public static String removeCRLF(String input) {
		// Stripping CR and LF keeps a value from splitting into extra header lines.
		return input.replaceAll("[\\n\\r]", "");
	}

	/**
	 * Set the correlation ID header to the specified value. If value is
	 * null, remove the header
	 * 
	 * @param message
	 *            HttpMessage to modify the header on
	 * @param correlationHeaderValue
	 *            Value to set
	 */
	public String setCorrelationHeader(HttpMessage message, String correlationHeaderValue) {
		if (correlationHeaderValue == null) {
			removeCorrelationHeader(message);
		} else {
			correlationHeaderValue = removeCRLF(correlationHeaderValue);
			message.setHeader(HEADER_CORRELATION_ID, correlationHeaderValue);
		}
		return correlationHeaderValue;
	}

	/**
	 * Remove the X-ibm-internal-dm-request-correlation-ID header if present
	 * 
	 * @param message
	 *            HttpMessage to remove the header from
	 */
	public void removeCorrelationHeader(HttpMessage message) {
		message.removeHeaders(HEADER_CORRELATION_ID);
	}

	/**
	 * Add a correlation ID header to the response for this request to
	 * aid in diagnostics. If the request has a correlation header, the response
	 * will be annotated with the same value.
	 *
	 * @param request
	 * @param response
	 * @return The correlation ID to use for this request/response pair
	 */
	public String syncRequestResponseHeaders(HttpRequest request, HttpResponse response) {
		// Ensures the request carries an ID first, then adds that same value to the response. This
		// way both sides of the exchange log one ID.
		return appendCorrelationHeader(response, addCorrelationHeader(request));
	}

	/**
	 * @return A new unique header value
	 */
	public String getNewCorrelationId() {

		return UUID.randomUUID().toString();
	}
	
	/**
	 * Returns a new instance on each call. The class keeps no state, so instances are
	 * interchangeable.
	 */
	public static CorrelationHeaderUtils get() {

		return new CorrelationHeaderUtils();
	}

}
