package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Callback that runs a contributor query into a collector. Its parameters match
 * ContributorFetchingUtils.fetchAllContributors. Passing -1 to setMaximumSearchLimitReached
 * signals, as those helpers do, that no maximum was reached.
 */
public interface ContributorQueryRunnable {
	
	/**
	 * Callback that retrieves query results and pushes them into the passed {@link IElementCollector}.
	 * The query callback can retrieve zero to many elements depending on whether there was
	 * results to the query. In general, for large queries <code>collector</code> should
	 * be given a subset of items. To find out if a query yielded the maximum number
	 * of results, call {@link IElementCollector#setMaximumSearchLimitReached(int)} with
	 * the appropriate maximum value. If the number of results returned does not reach a string
	 * maximum, passing a negative number to this method can explicitly indicate this condition. 
	 * 
	 * @param pattern
	 * @param collector
	 * @param properties
	 * @param includeArchived
	 * @param repository
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public void queryContributors(String pattern, IElementCollector collector, Collection properties, boolean includeArchived, ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException;
	
}
