/*
 * Wraps a repository exception as a tree element whose text is the connection error formatted from
 * the exception and its origin repository.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.internal.rcp.ui.RepositoryLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

public class TeamRepositoryExceptionNode {

	private TeamRepositoryException fTeamRepositoryException;

	public TeamRepositoryExceptionNode(TeamRepositoryException exception) {
		this.fTeamRepositoryException = exception;
	}

	public String getMessage() {
		ITeamRepository origin = (ITeamRepository) fTeamRepositoryException.getOrigin();
		return RepositoryLabelProvider.toConnectionErrorString(fTeamRepositoryException, origin);
	}

	public String toString() {
		// A null exception falls back to Object.toString instead of formatting.
		if (fTeamRepositoryException != null) {
			return getMessage();
		}
		return super.toString();
	}
}
