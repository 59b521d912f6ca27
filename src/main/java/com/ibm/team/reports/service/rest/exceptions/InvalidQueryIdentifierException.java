/*
 * Wraps the given identifier string in a RepositoryError with code 8026 and error severity, so it
 * can be raised as an adaptor execution failure.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;

public class InvalidQueryIdentifierException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public InvalidQueryIdentifierException(String identifier)
	{
		super(new RepositoryError(8026, ResourceErrorMessage.Severity.Error, identifier));
	}
}
