package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A folder containing all shared queries for the currently logged-in user.
 *
 */
public class IndividuallySharedQueryFolder extends AbstractQueryFolder implements IModelAccessor {
	
	public IndividuallySharedQueryFolder(IProjectAreaHandle projectArea) {
		super(projectArea);
	}
	
	/**
	 * @see get contents via IQueryClient#findSharedQueries(IProjectAreaHandle, List, String, String, IProgressMonitor)
	 */
	public List<?> fetchFolderContents(IProgressMonitor monitor) throws TeamRepositoryException {
		// need the currently logged in user 
		IQueryClient queryClient = (IQueryClient) getClientLibrary(IQueryClient.class);
		// The shared-query lookup needs the user as an owner, so the current user is fetched
		// first.
		IContributorHandle loggedInContributor = queryClient.getAuditableCommon().getUser();
		// The only owner passed is the current user, so the result holds just the queries shared
		// with that user.
		return queryClient.findSharedQueries(getProjectAreaHandle(), Collections.singletonList(loggedInContributor), "com.ibm.team.workitem.workItemType", IQueryDescriptor.FULL_PROFILE, monitor);
	}
	
	
	/**
	 * Two folders are equal when their project area item ids match. Any other type falls back to
	 * identity.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof IndividuallySharedQueryFolder)
			return getProjectAreaHandle().sameItemId(((IndividuallySharedQueryFolder)obj).getProjectAreaHandle());
		return super.equals(obj);
	}
	
	public int hashCode() {
		// Every instance has the same hash. This stays consistent with equals but places all
		// folders in one hash bucket.
		return getClass().hashCode();
	}
	
	/**
	 * Callers of IModelAccessor get null for this folder.
	 */
	public Object getModelInstance() {
		// no meaningful underlying model object for a aggregator query folder.
		return null;
	}
	
}
