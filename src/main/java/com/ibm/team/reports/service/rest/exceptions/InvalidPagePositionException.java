/*
 * Wraps the given page position in a RepositoryError with code 8027 and error severity, raised as
 * an adaptor execution failure.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;

public class InvalidPagePositionException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public InvalidPagePositionException(int position)
	{
		super(new RepositoryError(8027, ResourceErrorMessage.Severity.Error, position));
	}
}
