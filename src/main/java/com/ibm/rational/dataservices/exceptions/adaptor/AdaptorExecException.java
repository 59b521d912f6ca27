/*
 * Adapter-side kind of ResourceErrorMessageException; both constructors pass straight through, so
 * the exception's text is the error message in the default locale, or null without one.
 */
package com.ibm.rational.dataservices.exceptions.adaptor;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;

/**
 * An error raised by an adapter while it serves a request.
 */
public class AdaptorExecException extends ResourceErrorMessageException {

	private static final long serialVersionUID = 1L;

	public AdaptorExecException(ResourceErrorMessage errorMessage) {
		super(errorMessage);
	}

	public AdaptorExecException(ResourceErrorMessage errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}
}
