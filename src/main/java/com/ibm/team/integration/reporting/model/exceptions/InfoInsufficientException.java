package com.ibm.team.integration.reporting.model.exceptions;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when a report definition or query lacks information that the operation needs.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class InfoInsufficientException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public InfoInsufficientException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
	public InfoInsufficientException(String exceptionCode_msgKey, String... substitutions){
		super(exceptionCode_msgKey, substitutions);
	}
	
}
