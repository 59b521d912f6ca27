package com.ibm.team.integration.reporting.model.exceptions;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when a value does not fit the data type it is declared with.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class InvalidDataTypeException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public InvalidDataTypeException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
}
