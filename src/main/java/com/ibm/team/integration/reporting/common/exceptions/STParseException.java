package com.ibm.team.integration.reporting.common.exceptions;

/**
 * Raised when a report template cannot be parsed or filled.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class STParseException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public STParseException(String exceptionCode_msgKey, Throwable cause, String... substitutions){
		super(exceptionCode_msgKey, cause, substitutions);
	}

}
