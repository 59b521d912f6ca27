package com.ibm.team.workitem.service;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

/**
 * Server service for stored work item queries (query descriptors): finding them by owner, sharing
 * and tags, and creating, saving and deleting the internal queries that other components keep
 * their own definitions in (such as the planner's views).
 */
public interface IQueryServer {

	/**
	 * @param owner the owner of the queries
	 * @param projectArea the project area of the queries, or null for those of all project areas
	 * @param queryType the type of the queries, such as "com.ibm.team.workitem.workItemType"
	 * @param tags the tags looked for
	 * @param matchAnyTag true: a query carrying any one of the tags is found; false: only a query
	 *            carrying all of them
	 * @return the queries the owner keeps for himself
	 */
	List<IQueryDescriptor> findPersonalQueries2(IContributorHandle owner, IProjectAreaHandle projectArea, String queryType, List<String> tags, boolean matchAnyTag, ItemProfile<IQueryDescriptor> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @param sharedWith the process areas or contributors the queries are shared with
	 * @param projectArea the project area of the queries
	 * @param queryType the type of the queries, such as "com.ibm.team.workitem.workItemType"
	 * @param tags the tags looked for
	 * @param matchAnyTag true: a query carrying any one of the tags is found; false: only a query
	 *            carrying all of them
	 * @return the queries shared with any of the given ones
	 */
	List<IQueryDescriptor> findSharedQueries2(List<? extends IAuditableHandle> sharedWith, IProjectAreaHandle projectArea, String queryType, List<String> tags, boolean matchAnyTag, ItemProfile<IQueryDescriptor> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Creates a new, unsaved internal query of the type, owned by the user of the request. */
	IQueryDescriptor createInternalQuery(String queryType, String name, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the internal query and returns its saved state. */
	IQueryDescriptor saveInternalQuery(IQueryDescriptor query, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Deletes the internal query. */
	void deleteInternalQuery(IQueryDescriptorHandle query, IProgressMonitor monitor) throws TeamRepositoryException;
}
