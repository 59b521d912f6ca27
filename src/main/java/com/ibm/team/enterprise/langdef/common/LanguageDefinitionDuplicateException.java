package com.ibm.team.enterprise.langdef.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This exception indicates that a LanguageDefinition with the same name
 * already exists.
 */
public class LanguageDefinitionDuplicateException extends TeamRepositoryException {
	
	/**
	 * Instantiate with a message.
	 * @param message a message string
	 */
	public LanguageDefinitionDuplicateException(String message) {
		// As a TeamRepositoryException, this fits every service method's throws clause unchanged.
		// A catch for it must come before one for TeamRepositoryException, or it will not compile.
		super(message);
	}
	
	/**
	 * Instantiate with a message and a chained cause.
	 * @param message a message string
	 * @param cause another exception
	 */
	public LanguageDefinitionDuplicateException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Instantiate with a chained exception.
	 * @param cause another exception
	 */
	public LanguageDefinitionDuplicateException(Throwable cause) {
		super(cause);
	}

}
