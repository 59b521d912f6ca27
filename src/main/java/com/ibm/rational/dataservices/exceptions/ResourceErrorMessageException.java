package com.ibm.rational.dataservices.exceptions;

import com.ibm.rational.dataservices.resources.ResourceErrorMessage;

/**
 * Thrown by data service resources; carries the error message that is reported to the caller.
 */
public class ResourceErrorMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ResourceErrorMessage errorMessage;

	public ResourceErrorMessageException(ResourceErrorMessage errorMessage) {
		super(errorMessage == null ? null : errorMessage.getMessage());
		this.errorMessage = errorMessage;
	}

	public ResourceErrorMessageException(ResourceErrorMessage errorMessage, Throwable cause) {
		super(errorMessage == null ? null : errorMessage.getMessage(), cause);
		this.errorMessage = errorMessage;
	}

	public ResourceErrorMessage getErrorMessage() {
		return errorMessage;
	}
}
