package com.ibm.team.integration.reporting.common.exceptions;

/**
 * Raised when the application's configuration cannot be found, read or written.
 * Carries only a message key; SGGeneralException resolves the code and translated text, so each
 * constructor just forwards its arguments.
 */
public class ConfigurationException extends SGGeneralException {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String exceptionCode_msgKey){
		super(exceptionCode_msgKey);
	}
	
	public ConfigurationException(String exceptionCode_msgKey, Throwable cause, String... substitutions){
		super(exceptionCode_msgKey, cause, substitutions);
	}

}
