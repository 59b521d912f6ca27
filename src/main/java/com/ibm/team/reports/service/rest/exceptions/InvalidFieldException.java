/*
 * Wraps the given field string in a RepositoryError with code 8024 and error severity, raised as
 * an adaptor execution failure.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;

public class InvalidFieldException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public InvalidFieldException(String field)
	{
		super(new RepositoryError(8024, ResourceErrorMessage.Severity.Error, field));
	}
}
