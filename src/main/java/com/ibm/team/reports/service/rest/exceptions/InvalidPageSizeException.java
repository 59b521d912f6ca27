/*
 * Wraps the given page size in a RepositoryError with code 8028 and error severity, raised as an
 * adaptor execution failure.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;

public class InvalidPageSizeException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public InvalidPageSizeException(int size)
	{
		super(new RepositoryError(8028, ResourceErrorMessage.Severity.Error, size));
	}
}
