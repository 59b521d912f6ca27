/*
 * Adds setters, unset methods and isSet queries to the read-only resolution error properties.
 */
package com.ibm.team.calm.foundation.common.internal.rcp.dto;

import com.ibm.team.calm.foundation.common.preview.IResolutionError;

public interface DTO_ResolutionError extends IResolutionError {

	@Override
	public String getErrorMessage();

	public void setErrorMessage(String value);

	public void unsetErrorMessage();

	public boolean isSetErrorMessage();

	/**
	 * The error code and the authentication flag are primitives, so their getters cannot return
	 * null, and only isSet can show whether a value was supplied.
	 */
	@Override
	public int getErrorCode();

	public void setErrorCode(int value);

	public void unsetErrorCode();

	public boolean isSetErrorCode();

	@Override
	public boolean isAuthenticationError();

	public void setAuthenticationError(boolean value);

	public void unsetAuthenticationError();

	public boolean isSetAuthenticationError();

}
