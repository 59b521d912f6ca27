/*
 * Applies the same pre-call checks as the paged query wrapper, but to the server-side query
 * interface, whose methods take no page size and return result objects. The constructor passes its
 * dependencies to the shared superclass and casts the given service to that interface. Each method
 * runs its checks and then forwards the unchanged arguments to the delegate. Context-scoped
 * queries add a membership check on the context ids after the query check. The permission-unaware
 * query is guarded only by the caller check.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.permission.read.IInternalReadOnlyContextManagerService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;

public class SecureServerQueryService extends AbstractSercureQueryService implements IServerQueryService {

	/**
	 * The wrapped server query service. It is reached only after a method's checks return without
	 * throwing.
	 */
	private final IServerQueryService delegate;

	SecureServerQueryService(Object service, IReadOnlyContextManagerService contextManager,
			IInternalReadOnlyContextManagerService internalContextManager,
			IServerRenameProgressService serverRenameProgressService, String dependentComponentId) {
		super(contextManager, internalContextManager, serverRenameProgressService, dependentComponentId);
		// A service that does not implement the server query interface makes this cast throw
		// ClassCastException at construction.
		this.delegate = (IServerQueryService) service;
	}

	@Override
	public IDataQueryResult queryData(IDataQuery query, Object[] parameterValues) throws TeamRepositoryException {
		checkQueryAllowed(query);
		return this.delegate.queryData(query, parameterValues);
	}

	@Override
	public IDataQueryResult queryDataInContext(IDataQuery query, Object[] parameterValues, UUID[] contextIDs)
			throws TeamRepositoryException {
		checkQueryAllowed(query);
		// Runs after the query check, so a query that fails that check is rejected before the
		// context ids are examined.
		checkIsUserMemberInContext(contextIDs);
		return this.delegate.queryDataInContext(query, parameterValues, contextIDs);
	}

	@Override
	public IItemQueryResult queryItems(IItemQuery query, Object[] parameterValues) throws TeamRepositoryException {
		checkQueryAllowed(query);
		return this.delegate.queryItems(query, parameterValues);
	}

	@Override
	public IItemQueryResult queryItemsInContext(IItemQuery query, Object[] parameterValues, UUID[] contextIDs)
			throws TeamRepositoryException {
		checkQueryAllowed(query);
		checkIsUserMemberInContext(contextIDs);
		return this.delegate.queryItemsInContext(query, parameterValues, contextIDs);
	}

	@Override
	public IItemQueryResult queryItemsPermissionsUnAware(IItemQuery query, Object[] parameterValues)
			throws TeamRepositoryException {
		// No query check here. The caller check alone decides whether the permission-unaware
		// lookup proceeds.
		checkCaller();
		return this.delegate.queryItemsPermissionsUnAware(query, parameterValues);
	}

	@Override
	public IDataQueryResult uncommittedQueryData(IDataQuery dataQuery, Object[] parameterValues)
			throws TeamRepositoryException {
		// The uncommitted variants are checked exactly like the committed ones before delegation.
		checkQueryAllowed(dataQuery);
		return this.delegate.uncommittedQueryData(dataQuery, parameterValues);
	}

	@Override
	public IItemQueryResult uncommittedQueryItems(IItemQuery itemQuery, Object[] parameterValues)
			throws TeamRepositoryException {
		checkQueryAllowed(itemQuery);
		return this.delegate.uncommittedQueryItems(itemQuery, parameterValues);
	}
}
