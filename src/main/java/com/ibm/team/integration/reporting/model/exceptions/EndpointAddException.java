package com.ibm.team.integration.reporting.model.exceptions;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when a data source endpoint cannot be added.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class EndpointAddException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public EndpointAddException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
}
