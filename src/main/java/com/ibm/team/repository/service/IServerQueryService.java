package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;

/**
 * The item and data query methods come in plain, in-context and uncommitted forms. Each takes a
 * parameters array that goes with the query.
 */
public interface IServerQueryService {
	
	/**
	 * Pass this when a query takes no parameters. A zero-length array has no elements to change,
	 * so one shared instance serves every caller.
	 */
	static final Object[] EMPTY_PARAMETERS = new Object[0];


	public IItemQueryResult queryItems(IItemQuery query, Object[] parameters) throws TeamRepositoryException;
	public IItemQueryResult queryItemsInContext(IItemQuery query, Object[] parameters, UUID[] alternativeContextUUIDs) throws TeamRepositoryException;
	public IItemQueryResult queryItemsPermissionsUnAware(IItemQuery query, Object[] parameters) throws TeamRepositoryException;
	/**
	 * This is the item counterpart of uncommittedQueryData. Going by that method's contract, it
	 * may flush buffered state, so it is not a pure read.
	 */
	public IItemQueryResult uncommittedQueryItems(IItemQuery query, Object[] parameters) throws TeamRepositoryException;
	public IDataQueryResult queryData(IDataQuery query, Object[] parameters) throws TeamRepositoryException;

	/**
	 * Results are resolved against the given context UUIDs as well as the query parameters.
	 */
	public IDataQueryResult queryDataInContext(IDataQuery query, Object[] parameters, UUID[] contextUUIDs) throws TeamRepositoryException;
	
	/**
	 * Perform a query as uncommitted.
	 * <br><br>
	 * What this means is that a query that requests the ItemProfile, Delta or Node interfaces will return
	 * items that have uncommitted state associated with them.  A query that returns Java objects will not reflect
	 * the not-yet committed state of the item.  Any items found in this query that have state buffered will
	 * have that buffer flushed so that any further queries do take this not-yet committed state into account.
	 * <br><br>
	 * This capability is provided to allow team collaboration tools to maintain work-in-progress visibility, while
	 * at the same time allowing team providers to work using persistent state.
	 * 
	 * @param query The data query to perform
	 * @param parameters The parameters to the query if any
	 * 
	 * @return The result of the query
	 * 
	 * @throws TeamRepositoryException
	 */
	public IDataQueryResult uncommittedQueryData(IDataQuery query, Object[] parameters) throws TeamRepositoryException;
}
