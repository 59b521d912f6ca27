/*
 * Carries a bearer failure as an HTTP status, an error code and an optional description, and can
 * write it back to a servlet response. The constructor logs it at once: at error level with a
 * localized message when the status is 500 or above, and at info level otherwise, so 403 goes to
 * info and 503 to error. serializeResponse sets the status, then the WWW-Authenticate header
 * through setWWWAuthenticateHeader, then a JSON body.
 */
package com.ibm.team.integration.auth.sdk;

import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.core.common.json.JSONObject;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;
import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BearerException extends Exception {

	private static final ILog _logger = Log.getLogger(BearerException.class);
	private static final MessageBundle _messages = Messages.bundle;

	private static final long serialVersionUID = 7828576078433910923L;

	private final String errorCode;
	private final String errorDescription;
	private final int status;
	
	public BearerException(final int status, final String errorCode, final String errorDescription) {
		this.errorCode = errorCode;
		this.status = status;
		this.errorDescription = errorDescription;
		IMessage msg = _messages.message("BearerException.errorMessage", status, errorCode); //$NON-NLS-1$
		String logDeveloperMessage = String
				.format("Outbound client encountered a bearer exception with status %s, code \"%s\", and description \"%s\"", //$NON-NLS-1$
						status, errorCode, errorDescription);
		if (status >= 500) {
			_logger.error(msg, logDeveloperMessage);
		}
		else {
			_logger.info(logDeveloperMessage);
		}
	}
	
	/**
	 * Writes the error status, the WWW-Authenticate header and a JSON error body to the response.
	 * A 401 status is written as 500.
	 * 
	 * @param request
	 * @param response
	 */
	public void serializeResponse(HttpServletRequest request, HttpServletResponse response) {
		// A 401 is never written as is; it becomes 500, which matches how verifyBearerResponse in
		// BearerTokenProviderFactory reports a 401.
		if (status == HttpServletResponse.SC_UNAUTHORIZED) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		else {
			response.setStatus(status);
		}
		// The header must be set before the body is written, because once output commits the
		// response the servlet container ignores further headers.
		this.setWWWAuthenticateHeader(response);
		
		try {
			Writer writer = new OutputStreamWriter(response.getOutputStream(),"UTF-8");//$NON-NLS-1$
			JSONObject errorObj = new JSONObject();
			errorObj.put("error_code", errorCode); //$NON-NLS-1$
			// error_code is always put, even when null; error_message is added only when a
			// description exists.
			if(errorDescription != null)
				errorObj.put("error_message", errorDescription); //$NON-NLS-1$
			errorObj.serialize(writer, true);
			writer.flush();
		} catch (IOException e) {
			IMessage msg = _messages.message("Authenticator.SdkError"); //$NON-NLS-1$
			_logger.error(msg, e);
		}
	}
	
	/**
	 * Sets a bearer WWW-Authenticate header carrying the error code and description.
	 * 
	 * @param response
	 */
	public void setWWWAuthenticateHeader(HttpServletResponse response) {
		// Example: code "c" with no description gives: bearer realm="JSA Bearer Credentials",
		// error="c". The leading "bearer realm" element is the one verifyBearerResponse looks for.
		StringBuilder sb = new StringBuilder();
		sb.append("bearer realm=\"JSA Bearer Credentials\"");//$NON-NLS-1$
		sb.append(", error=\"");//$NON-NLS-1$
		sb.append(this.errorCode);
		sb.append("\"");//$NON-NLS-1$
		if(errorDescription != null) {
			sb.append(", error_description=\"");//$NON-NLS-1$
			sb.append(this.errorDescription);
			sb.append("\"");//$NON-NLS-1$
		}
		response.setHeader("WWW-Authenticate",sb.toString()); //$NON-NLS-1$
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public int getStatus() {
		return status;
	}
}
