/*
 * Wraps the given field string in a RepositoryError with code 8029 and error severity, raised as
 * an adaptor execution failure.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;

public class InvalidQueryException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public InvalidQueryException(String field)
	{
		super(new RepositoryError(8029, ResourceErrorMessage.Severity.Error, field));
	}
}
