/*
 * Hands out a user registry; getting one may fail with a TeamRepositoryException.
 */
package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IUserRegistryProviderService {

	public IUserRegistry getUserRegistry() throws TeamRepositoryException;
}
