/*
 * Wraps the given URI in a RepositoryError with code 8040 and error severity, raised as an adaptor
 * execution failure.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;

public class InvalidResourceException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public InvalidResourceException(String uri)
	{
		super(new RepositoryError(8040, ResourceErrorMessage.Severity.Error, uri));
	}
}
