package com.ibm.team.integration.reporting.common.xpath;

import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;

/**
 * Raised when a fields condition or parameter expression cannot be parsed.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class XPathException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public XPathException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
	public XPathException(String exceptionCode_msgKey, String... substitutions){
		super(exceptionCode_msgKey, substitutions);
	}
	
}
