package com.ibm.team.integration.reporting.common.exceptions;

/**
 * Raised when an OAuth exchange or the OAuth consumer set-up fails.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class OauthHandleException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public OauthHandleException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
}
