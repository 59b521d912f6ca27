package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.ServerDescription;

/**
 * The repository's remote service: what clients and other servers ask of the repository itself
 * (items by handle, the dynamic packages it knows, where it is published).
 */
public interface IRepositoryRemoteService {

	/**
	 * @return what a client learns of the server when it connects: the user it is logged in as,
	 *         the repository root, the model packages and the public URI root
	 */
	ServerDescription describe() throws TeamRepositoryException;

	/**
	 * Fetches the current states of the items, or the named properties of them.
	 *
	 * @param itemHandles the items, 1 to 1024 of them
	 * @param properties the properties to fetch, or all of them
	 * @return the states found, and the items not found or not readable
	 */
	FetchResult fetchOrRefreshItems(IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException;

	/**
	 * Fetches the states the handles name, or the named properties of them.
	 *
	 * @param handles the states, 1 to 1024 of them
	 * @param properties the properties to fetch, or all of them
	 * @return the states, in the order of the handles; null where a state was not found
	 */
	IAuditable[] fetchStates(IAuditableHandle[] handles, String[] properties) throws TeamRepositoryException;

	/**
	 * @return the handles of all the states the item has had
	 */
	IAuditableHandle[] fetchAllStates(IAuditableHandle itemHandle) throws TeamRepositoryException;

	/**
	 * @param uris the locations of items, 1 to 1024 of them
	 * @return the handles of the items, in the order of the locations; null where a location names
	 *         no item
	 */
	IItemHandle[] fetchHandlesByLocation(String[] uris) throws TeamRepositoryException;

	/**
	 * @param packageURIs the namespace URIs of dynamic packages
	 * @return the serialized definitions of the packages
	 */
	String[] fetchDynamicPackages(String[] packageURIs) throws TeamRepositoryException;

	/**
	 * @return the public URI root of the repository, or null where none is configured
	 */
	String getPublicUriRoot();
}
