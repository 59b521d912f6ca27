package com.ibm.team.scm.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * Fetches states of versionables on the server, for the server's own services.
 */
public interface IScmItemService {

	/**
	 * The properties argument that asks for the complete state of each item.
	 */
	public static final String[] COMPLETE = null;

	/**
	 * @param stateHandle a handle that names the state to fetch
	 * @param properties the properties to fetch, or {@link #COMPLETE}
	 */
	IVersionable fetchState(IVersionableHandle stateHandle, String[] properties) throws TeamRepositoryException;

	/**
	 * @param stateHandles handles that name the states to fetch
	 * @param properties the properties to fetch, or {@link #COMPLETE}
	 * @return the states, in the order of the handles
	 */
	IVersionable[] fetchStates(IVersionableHandle[] stateHandles, String[] properties) throws TeamRepositoryException;
}
