/*
 * Declares three parameterless POST operations: grant access as user, grant access as admin, and
 * revoke access. Each may throw TeamRepositoryException.
 */
package com.ibm.team.git.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IGitAuthorizeRestService extends ITeamModelledRestService {
	public void postGrantAsUser() throws TeamRepositoryException;
	public void postGrantAsAdmin() throws TeamRepositoryException;
	public void postRevokeAccess() throws TeamRepositoryException;
}
