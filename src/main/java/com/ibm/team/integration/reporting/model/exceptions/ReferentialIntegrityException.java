package com.ibm.team.integration.reporting.model.exceptions;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when an operation would leave a resource that others still refer to, or refer to a missing one.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class ReferentialIntegrityException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public ReferentialIntegrityException(String exceptionCode_msgKey, String... substitutions){
		super(exceptionCode_msgKey, substitutions);
	}
	
}
