package com.ibm.team.integration.reporting.model.exceptions;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when a query variable does not agree with its definition or its values.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class IncongruentVariableException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public IncongruentVariableException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
	public IncongruentVariableException(String exceptionCode_msgKey, String... substitutions){
		super(exceptionCode_msgKey, substitutions);
	}
	
	public IncongruentVariableException(String exceptionCode_msgKey, Throwable cause, String... substitutions){
		super(exceptionCode_msgKey, cause, substitutions);
	}

}
