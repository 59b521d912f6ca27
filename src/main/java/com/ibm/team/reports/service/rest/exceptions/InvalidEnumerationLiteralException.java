/*
 * Wraps the given literal in a RepositoryError with code 8023 and error severity, so it can be
 * raised as an adaptor execution failure.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;

public class InvalidEnumerationLiteralException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public InvalidEnumerationLiteralException(String literal)
	{
		super(new RepositoryError(8023, ResourceErrorMessage.Severity.Error, literal));
	}
}
