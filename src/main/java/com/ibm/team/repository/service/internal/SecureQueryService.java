/*
 * Wraps a query service so that checks from the shared superclass run before a call is passed on.
 * The constructor gives the context managers, the rename-progress service and the component id to
 * the superclass, and casts the given service to the query interface. Each query method calls one
 * or more superclass checks. If none of them throws, the method forwards its arguments unchanged
 * to the delegate. Fetching a page by id is forwarded with no check, and the permission-unaware
 * query is guarded by a caller check instead of a query check.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.internal.permission.read.IInternalReadOnlyContextManagerService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;

public class SecureQueryService extends AbstractSercureQueryService implements IQueryService {

	/**
	 * The wrapped service. It receives each call only after that call's checks have returned
	 * without throwing.
	 */
	private final IQueryService delegate;

	SecureQueryService(Object service, IReadOnlyContextManagerService contextManager,
			IInternalReadOnlyContextManagerService internalContextManager,
			IServerRenameProgressService serverRenameProgressService, String dependentComponentId) {
		super(contextManager, internalContextManager, serverRenameProgressService, dependentComponentId);
		// The cast throws ClassCastException at construction if the object does not implement the
		// query interface, so a mismatched service fails here instead of on its first query.
		this.delegate = (IQueryService) service;
	}

	@Override
	public IQueryPage fetchPage(UUID uuid, int startIndex, int pageSize) throws TeamRepositoryException {
		// Unlike every other method in this class, a page fetch by id runs no check before
		// reaching the delegate.
		return this.delegate.fetchPage(uuid, startIndex, pageSize);
	}

	@Override
	public IDataQueryPage queryData(IDataQuery query, Object[] parameterValues, int pageSize)
			throws TeamRepositoryException {
		// An exception from the check propagates to the caller, so the delegate is never reached
		// for a rejected query.
		checkQueryAllowed(query);
		return this.delegate.queryData(query, parameterValues, pageSize);
	}

	@Override
	public IItemQueryPage queryItems(IItemQuery query, Object[] parameterValues, int pageSize)
			throws TeamRepositoryException {
		checkQueryAllowed(query);
		return this.delegate.queryItems(query, parameterValues, pageSize);
	}

	@Override
	public IItemQueryPage queryItemsInContext(IItemQuery query, Object[] parameterValues, int pageSize,
			UUID[] contextIDs) throws TeamRepositoryException {
		checkQueryAllowed(query);
		// The query is checked first, then the context ids; either check can stop the call before
		// the delegate sees it.
		checkIsUserMemberInContext(contextIDs);
		return this.delegate.queryItemsInContext(query, parameterValues, pageSize, contextIDs);
	}

	@Override
	public IItemQueryPage queryItemsPermissionsUnAware(IItemQuery query, Object[] parameterValues, int pageSize)
			throws TeamRepositoryException {
		// Only the caller is checked here. The query object itself is not passed to any check
		// before the permission-unaware lookup.
		checkCaller();
		return this.delegate.queryItemsPermissionsUnAware(query, parameterValues, pageSize);
	}

	@Override
	public IDataQueryPage queryDataInContext(IDataQuery query, Object[] parameterValues, int pageSize, UUID[] contextIDs)
			throws TeamRepositoryException {
		checkQueryAllowed(query);
		checkIsUserMemberInContext(contextIDs);
		return this.delegate.queryDataInContext(query, parameterValues, pageSize, contextIDs);
	}

	@Override
	public IDataQueryPage uncommittedQueryData(IDataQuery dataQuery, Object[] parameterValues, int pageSize)
			throws TeamRepositoryException {
		// Uncommitted queries pass through the same query check as committed ones before being
		// forwarded.
		checkQueryAllowed(dataQuery);
		return this.delegate.uncommittedQueryData(dataQuery, parameterValues, pageSize);
	}

	@Override
	public IItemQueryPage uncommittedQueryItems(IItemQuery itemQuery, Object[] parameterValues, int pageSize)
			throws TeamRepositoryException {
		checkQueryAllowed(itemQuery);
		return this.delegate.uncommittedQueryItems(itemQuery, parameterValues, pageSize);
	}

}
