package com.ibm.team.integration.reporting.model.exceptions;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when an SQL query cannot be parsed.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class SqlParseException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public SqlParseException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
	public SqlParseException(String exceptionCode_msgKey, Throwable cause, String... substitutions){
		super(exceptionCode_msgKey, cause, substitutions);
	}

}
