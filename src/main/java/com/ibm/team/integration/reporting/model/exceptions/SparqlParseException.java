package com.ibm.team.integration.reporting.model.exceptions;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when a SPARQL query cannot be parsed.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class SparqlParseException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public SparqlParseException(String exceptionCode_msgKey, Throwable cause){
		super(exceptionCode_msgKey, cause);
	}
	
	public SparqlParseException(String exceptionCode_msgKey, Throwable cause, String... substitutions){
		super(exceptionCode_msgKey, cause, substitutions);
	}

}
