package com.ibm.team.integration.reporting.model.exceptions;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when a query cannot be completed with its run-time values.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class SPARQLRuntimeException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public SPARQLRuntimeException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
}
