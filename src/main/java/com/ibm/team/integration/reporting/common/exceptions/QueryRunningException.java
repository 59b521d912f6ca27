package com.ibm.team.integration.reporting.common.exceptions;

/**
 * Raised when a query cannot be run against its endpoint or its results cannot be read.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class QueryRunningException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public QueryRunningException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
	public QueryRunningException(String exceptionCode_msgKey, String... substitutions){
		super(exceptionCode_msgKey, substitutions);
	}
	
	public QueryRunningException(String exceptionCode_msgKey, Throwable cause){
		super(exceptionCode_msgKey, cause);
	}
	
	public QueryRunningException(String exceptionCode_msgKey, Throwable cause, String... substitutions){
		super(exceptionCode_msgKey, cause, substitutions);
	}

}
