/*
 * Resolution error value holding a status code, a message and an authentication flag. It is built
 * from explicit values, from an HTTP response, or from just a message or just a flag with code 0.
 */
package com.ibm.team.calm.foundation.common.internal.preview;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.DTO_ResolutionErrorImpl;
import com.ibm.team.calm.foundation.common.preview.IResolutionError;

/**
 * Errors returned when resolving resources.
 */
public class ResolutionError extends DTO_ResolutionErrorImpl implements IResolutionError {

	public ResolutionError(int code, String message, boolean isAuthError) {
		setErrorCode(code);
		setErrorMessage(message);
		setAuthenticationError(isAuthError);
	}

	/**
	 * Takes the status, the message of any exception the response holds, and an authentication
	 * flag set when the X-jazz-web-oauth-url header is present. CompactRenderingDocument stops
	 * retrying once that flag is set.
	 */
	public ResolutionError(IHttpClient.IResponse resp) {
		setErrorCode(resp.getStatusCode());
		setErrorMessage(resp.getException() != null ? resp.getException().getLocalizedMessage() : null);
		setAuthenticationError(resp.getResponseHeaders().contains("X-jazz-web-oauth-url")); //$NON-NLS-1$
	}

	public ResolutionError(String message) {
		this(0, message, false);
	}
	
	public ResolutionError(boolean isAuthError) {
		this(0, null, isAuthError);
	}

	/**
	 * Hashes only the message, which stays consistent with equals because errors that are equal
	 * always share a message.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getErrorMessage() == null) ? 0 : getErrorMessage().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a ResolutionError never equals a subclass or
		// another IResolutionError implementation.
		if (getClass() != obj.getClass())
			return false;
		IResolutionError other = (IResolutionError) obj;
		if (getErrorCode() != other.getErrorCode())
			return false;
		if (getErrorMessage() == null ? other.getErrorMessage() != null : !getErrorMessage().equals(other.getErrorMessage()))
			return false;
		if (isAuthenticationError() != other.isAuthenticationError())
			return false;
		return true;
	}

	

}
