package com.ibm.team.integration.reporting.common.exceptions;

/**
 * Raised when a query cannot be added to a data source.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class QueryAddException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public QueryAddException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
}
