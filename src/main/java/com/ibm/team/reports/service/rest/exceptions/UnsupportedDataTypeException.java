/*
 * Wraps the given data type string in a RepositoryError with code 8020 and error severity, so it
 * can be raised as an adaptor execution failure.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;

public class UnsupportedDataTypeException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public UnsupportedDataTypeException(String dataType)
	{
		super(new RepositoryError(8020, ResourceErrorMessage.Severity.Error, dataType));
	}
}
