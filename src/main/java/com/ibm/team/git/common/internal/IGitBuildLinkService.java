/*
 * Declares server-side build operations. A build can be created from a name, URL and definition
 * id, then completed with an int result or given a name and URL later, all addressed by build
 * result UUID. Build results can also be linked to definitions and to work items.
 */
package com.ibm.team.git.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

public interface IGitBuildLinkService {

	/**
	 * Two boolean flags choose registration and a work-item-only mode for the link.
	 */
	public void createBuildLink(String[] buildResultIds, String builddefName, String buildResultUUId, boolean toRegister, boolean workItemIntegrationOnly) throws TeamRepositoryException;

	public void addWorkItemTraceLinks(String buildResultLUId, String[] workItemIds) throws TeamRepositoryException;

	/**
	 * This method, updateWorkItemWithBuildStatus and getWorkItemDetails declare no checked
	 * exceptions.
	 */
	public String fetchWorkItemSummary(String buildResultItemId);

	/* methods for Jenkins connectivity using uuid APIs */
	public String createBuild(String name, String url, String builddefId) throws TeamRepositoryException;

	public void completeBuild(String buildResultUUID, int result) throws TeamRepositoryException, TeamServiceRegistryException;

	public void addJenkinsUrl2Build(String buildResultUUID, String name, String url) throws TeamRepositoryException, TeamServiceRegistryException;

	/**
	 * Returns a primitive boolean for whether the definition id matches the host URL.
	 */
	public boolean validateBuildDefinition(String id, String host_url) throws TeamRepositoryException;

	public void updateWorkItemWithBuildStatus(String workItemId, String status);

	/**
	 * Takes an array of work item ids and returns an array of detail strings.
	 */
	public String[] getWorkItemDetails(String workItemId[]);
}
