package com.ibm.team.process.service;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The process service of the server: finds and saves process items, and gives the process that
 * governs a process area.
 */
public interface IProcessServerService {

	/**
	 * @param processArea a process area
	 * @return the process of the project area the process area belongs to
	 * @throws TeamRepositoryException if it can't be read
	 */
	public IServerProcess getServerProcess(IProcessArea processArea) throws TeamRepositoryException;

	/**
	 * @param item a process item (working copy)
	 * @return the response holding the saved item
	 * @throws TeamRepositoryException if the save fails or isn't permitted
	 */
	public IItemsResponse saveProcessItem(IProcessItem item) throws TeamRepositoryException;

	/**
	 * @param items process items (working copies), saved together
	 * @return the response holding the saved items
	 * @throws TeamRepositoryException if the save fails or isn't permitted
	 */
	public IItemsResponse saveProcessItems(IProcessItem[] items) throws TeamRepositoryException;

	/**
	 * @param item the process item to delete
	 * @param force whether to delete it even when other items refer to it
	 * @throws TeamRepositoryException if the delete fails or isn't permitted
	 */
	public void deleteProcessItem(IProcessItemHandle item, boolean force) throws TeamRepositoryException;

	/**
	 * @param processArea a process area
	 * @return the URI of the process area
	 * @throws TeamRepositoryException if it can't be read
	 */
	public String getURIForProcessArea(IProcessAreaHandle processArea) throws TeamRepositoryException;

	/**
	 * @param uriOrName the URI or (URL-encoded) name of a process area
	 * @param properties the properties to fetch, <code>null</code> for all
	 * @return the process area, or <code>null</code>
	 * @throws TeamRepositoryException if it can't be read
	 */
	public IProcessArea findProcessArea(String uriOrName, String[] properties) throws TeamRepositoryException;

	/**
	 * @param contributor a contributor
	 * @param projectArea the project area to look in, <code>null</code> for all
	 * @param properties the properties to fetch, <code>null</code> for all
	 * @return the process areas the contributor is a member of
	 * @throws TeamRepositoryException if they can't be read
	 */
	public IProcessArea[] findProcessAreas(IContributor contributor, IProjectAreaHandle projectArea, String[] properties) throws TeamRepositoryException;

	/**
	 * @param contributor a contributor
	 * @param projectArea the project area to look in, <code>null</code> for all
	 * @param properties the properties to fetch, <code>null</code> for all
	 * @return the team areas the contributor is a member of
	 * @throws TeamRepositoryException if they can't be read
	 */
	public ITeamArea[] findTeamAreas(IContributorHandle contributor, IProjectAreaHandle projectArea, String[] properties) throws TeamRepositoryException;

	/**
	 * @param teamArea a team area
	 * @return the development line the team area works on
	 * @throws TeamRepositoryException if it can't be read
	 */
	public IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea) throws TeamRepositoryException;

	/**
	 * @param developmentLine a development line
	 * @return its current iterations
	 * @throws TeamRepositoryException if they can't be read
	 */
	public IIteration[] getCurrentIterations(IDevelopmentLineHandle developmentLine) throws TeamRepositoryException;

	/**
	 * @param resourceUrl the resource URL of a process item
	 * @param itemType the item type of the process item
	 * @return the handle of the process item
	 * @throws TeamRepositoryException if the URL names no such item
	 */
	public IProcessItemHandle getProcessItemHandleForResourceURL(String resourceUrl, IItemType itemType) throws TeamRepositoryException;

	/**
	 * @param item a process item
	 * @return the resource URL of the process item
	 * @throws TeamRepositoryException if it can't be made
	 */
	public String getResourceURLForProcessItemHandle(IProcessItemHandle item) throws TeamRepositoryException;

	/**
	 * @param projectAreaItemId the item id (UUID value) of a project area
	 * @return the URI of the access context of the project area
	 * @throws TeamRepositoryException if it can't be read
	 */
	public String getAccUriForProject(String projectAreaItemId) throws TeamRepositoryException;
}
