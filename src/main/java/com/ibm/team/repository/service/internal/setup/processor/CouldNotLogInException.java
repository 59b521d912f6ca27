/*
 * Signals a failed login to a repository, with a localized message into which the repository URL
 * is bound and the underlying failure kept as the cause.
 */
package com.ibm.team.repository.service.internal.setup.processor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.setup.processor.nls.Messages;

public class CouldNotLogInException extends TeamRepositoryException {

	private static final long serialVersionUID = 4650356308183569142L;

	public CouldNotLogInException(String repositoryUrl, Throwable cause){
		super(NLS.bind(Messages.getClientString("CouldNotLogInException.ExceptionMessage"), repositoryUrl), cause);
	}
}
