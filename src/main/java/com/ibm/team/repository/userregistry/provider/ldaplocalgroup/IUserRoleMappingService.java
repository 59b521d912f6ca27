/*
 * Looks up the local roles held by a user and the users holding a role, each as a set of strings.
 */
package com.ibm.team.repository.userregistry.provider.ldaplocalgroup;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Set;

public interface IUserRoleMappingService
{
	public Set<String> getRolesForUser(String userId)
	    throws TeamRepositoryException;
	
	public Set<String> getUsersInRole(String roleName)
	    throws TeamRepositoryException;
}
