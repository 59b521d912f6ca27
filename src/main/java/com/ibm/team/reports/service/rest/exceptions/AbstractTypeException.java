/*
 * Wraps the given URI and type name in a RepositoryError with code 8025 and error severity, so
 * they can be raised as an adaptor execution failure.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;

public class AbstractTypeException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public AbstractTypeException(String uri, String typeName)
	{
		super(new RepositoryError(8025, ResourceErrorMessage.Severity.Error, uri, typeName));
	}
}
