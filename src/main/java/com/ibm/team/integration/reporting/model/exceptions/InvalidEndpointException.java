package com.ibm.team.integration.reporting.model.exceptions;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when a data source endpoint is not valid or cannot be reached.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class InvalidEndpointException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public InvalidEndpointException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
	public InvalidEndpointException(String exceptionCode_msgKey, Throwable cause){
		super(exceptionCode_msgKey, cause);
	}
	
	public InvalidEndpointException(String exceptionCode_msgKey, Throwable cause, String... substitutions){
		super(exceptionCode_msgKey, cause, substitutions);
	}

}
