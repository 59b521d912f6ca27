package com.ibm.team.workitem.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

/**
 * The client library of a repository's stored queries: finds, and deletes, the queries of a
 * project area.
 */
public interface IQueryClient {

	/** The auditable access of the same repository. */
	IAuditableCommon getAuditableCommon();

	/**
	 * The queries of the given type that the owner keeps for himself in the project area.
	 */
	List<IQueryDescriptor> findPersonalQueries(IProjectAreaHandle projectArea, IContributorHandle owner, String queryType, ItemProfile<IQueryDescriptor> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The queries of the given type in the project area that are shared with any of the given
	 * project areas, team areas or contributors.
	 */
	List<IQueryDescriptor> findSharedQueries(IProjectAreaHandle projectArea, List<? extends IAuditableHandle> sharedWith, String queryType, ItemProfile<IQueryDescriptor> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Deletes the stored query. */
	void delete(IQueryDescriptorHandle query, IProgressMonitor monitor) throws TeamRepositoryException;
}
