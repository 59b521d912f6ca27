package com.ibm.team.integration.auth.sdk;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.integration.core.common.json.IJSONSerializable;
import com.ibm.team.integration.serviceability.common.localization.IMessage;

/**
 * Writes the JSON responses and the error responses of the authenticator.
 */
public interface IAuthenticatorResponseWriter {

	/**
	 * Writes the body as JSON with the status.
	 */
	void serializeJsonResponse(HttpServletResponse servletResponse, int status, IJSONSerializable responseBody) throws IOException;

	/**
	 * Writes an error in the content type and charset that the request accepts.
	 */
	void sendError(HttpServletRequest httpRequest, HttpServletResponse httpResponse, int httpStatus, String errorCode,
			String errorDescription, String errorMessageExplanation, String errorMessageUserAction);

	/**
	 * Writes an error in the given content type and charset.
	 */
	void sendError(HttpServletResponse httpResponse, String contentType, String charset, int httpStatus, String errorCode,
			String errorDescription, String errorMessageExplanation, String errorMessageUserAction);

	/**
	 * Writes an error with the message in the language of the request.
	 */
	void sendError(HttpServletRequest request, HttpServletResponse httpResponse, IMessage message, int httpStatus, String errorCode);
}
