package com.ibm.rational.dataservices.exceptions;

import com.ibm.rational.dataservices.resources.ResourceErrorMessage;

/**
 * Thrown by data service resources; its text is that of the error message it is made with.
 */
public class ResourceErrorMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceErrorMessageException(ResourceErrorMessage errorMessage) {
		super(errorMessage == null ? null : errorMessage.getMessage());
	}

	public ResourceErrorMessageException(ResourceErrorMessage errorMessage, Throwable cause) {
		super(errorMessage == null ? null : errorMessage.getMessage(), cause);
	}
}
