/*
 * Error details made of a message, an int code and an authentication flag. Because the code and
 * the flag are returned as primitives, only their isSet methods can show whether a value was ever
 * given.
 */
package com.ibm.team.vs.internal.service.dto;

public interface ResolutionErrorDTO {
	
	String getErrorMessage();

	void setErrorMessage(String value);
	
	void unsetErrorMessage();
	
	boolean isSetErrorMessage();
	
	int getErrorCode();

	void setErrorCode(int value);
	
	void unsetErrorCode();
	
	boolean isSetErrorCode();
	
	boolean isAuthenticationError();

	void setAuthenticationError(boolean b);
	
	void unsetAuthenticationError();

	boolean isSetAuthenticationError();
}
