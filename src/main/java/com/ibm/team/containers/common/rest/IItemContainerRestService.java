package com.ibm.team.containers.common.rest;

import com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Modelled REST service for item containers. Each method takes one parameter wrapper whose public
 * fields carry the request values. The two query methods return ItemContainerQueryResultDTO, whose
 * nextPageToken is passed back in the next call's parameters to get the following page.
 */
public interface IItemContainerRestService extends ITeamModelledRestService {
	
	public static final int MAX_FETCH = 512;	// Do not fetch more than this value at once.

	/**
	 * Gets children of an item container
	 * 
	 * @param parameters See {@link ParamsGetChildren}
	 * @return ItemContainerQueryResultDTO - The query result sub-DTO provides a paging state
	 *         (nextPageToken)
	 * @throws TeamRepositoryException
	 */
	public ItemContainerQueryResultDTO getChildren(ParamsGetChildren parameters)
			throws TeamRepositoryException;

	/**
	 * Pages like getChildren: send the previous result's nextPageToken to continue.
	 */
	public ItemContainerQueryResultDTO postFindContainers(ParamsFindContainers parameters)
			throws TeamRepositoryException;
	
	public ItemContainerListDTO postCreateContainers(ParamsCreateContainers parameters)
			throws TeamRepositoryException;

	public void postAddChildren(ParamsAddChildren parameters)
			throws TeamRepositoryException;

	public void postRemoveChildren(ParamsRemoveChildren parameters)
			throws TeamRepositoryException;
	
	public void postMoveChildren(ParamsMoveChildren parameters)
			throws TeamRepositoryException;
	
	/**
	 * Returns the root container's item id as a string, not a handle.
	 */
	public String getRootContainerItemId(ParamsGetRootContainerItemId parameters)
			throws TeamRepositoryException;

	public void postRenameContainer(ParamsRenameContainer parameters)
			throws TeamRepositoryException;	
	
	public ItemContainerListDTO postFetchContainers(ParamsFetchContainers parameters)
			throws TeamRepositoryException;
	
}
