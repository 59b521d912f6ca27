package com.ibm.team.qp.workitem.services;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Fetches the contributors value set without going through an attribute, as the more generic
 * fetchValueSet in IQueryableValueSetProvider does.
 */
public interface IContributorValueSetProvider {

	/**
	 * Has no project area parameter, so callers cannot restrict the result to one project area's
	 * members.
	 */
	List<IContributor> fetchContributors(FilterOptions options, ISessionContext sessionContext) throws TeamRepositoryException;

}
