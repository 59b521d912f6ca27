/*
 * Guards a server-side query service: each query method runs one or two inherited checks and then
 * forwards the same arguments to the wrapped service, returning its result unchanged. The delegate
 * is reached only after the checks return, so a check that throws stops the call before any query
 * runs. Plain and uncommitted queries are checked with checkQueryAllowed. The context variants
 * also call checkIsUserMemberInContext on the context ids. The permissions-unaware item query is
 * gated only by checkCaller.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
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

@ServiceName("Secure Server Query Service")
@ServiceDescription("Provides operations for creating and executing repository queries that are only available to other server-side components. Wraps the standard <link>repository:com.ibm.team.repository.common.service.IQueryService</link> implementation, <link>repository:com.ibm.team.repository.service.internal.ServerQueryService</link>, enforcing restrictions on application-managed types. See <link>repository:com.ibm.team.repository.common.service.IQueryService</link>. See also <link>repository:com.ibm.team.repository.service.internal.ServerQueryService</link>, <link>repository:com.ibm.team.repository.service.internal.AbstractSercureQueryService</link> [sic], and <link>repository:com.ibm.team.repository.service.internal.SecureQueryService</link>.")
@Comment("Provides operations for creating and executing repository queries, enforcing restrictions on application-managed types")
@Visibility("public")
public class SecureServerQueryService extends AbstractSercureQueryService implements IServerQueryService {
    /**
     * Set once in the constructor and never reassigned; every query method forwards to it.
     */
    private final IServerQueryService delegate;
    
    /**
     * Package-private, so instances are built from within this package. The service argument is
     * cast to IServerQueryService, so an object of another type throws ClassCastException here,
     * while null passes the cast and only fails when a query method is called.
     */
    SecureServerQueryService(Object service, IReadOnlyContextManagerService contextManager, IInternalReadOnlyContextManagerService internalContextManager, IServerRenameProgressService serverRenameProgressService,
            String dependentComponentId) {
        // These collaborators go only to the superclass, which provides the check methods this
        // class calls.
        super(contextManager, internalContextManager, serverRenameProgressService, dependentComponentId);
        this.delegate= (IServerQueryService)service;
    }
    
    @Override
    public IDataQueryResult queryData(IDataQuery dataQuery, Object[] parameters) throws TeamRepositoryException {
        checkQueryAllowed(dataQuery);
        return delegate.queryData(dataQuery, parameters);
    }

    @Override
    public IDataQueryResult queryDataInContext(IDataQuery dataQuery,
            Object[] parameters, UUID[] contextIds)
            throws TeamRepositoryException {
        checkQueryAllowed(dataQuery);
        // The query check runs before the membership check, and both run before the delegate sees
        // the context ids.
        checkIsUserMemberInContext(contextIds);
        return delegate.queryDataInContext(dataQuery, parameters, contextIds);
    }

    @Override
    public IItemQueryResult queryItems(IItemQuery itemQuery, Object[] parameters)
            throws TeamRepositoryException {
        checkQueryAllowed(itemQuery);
        return delegate.queryItems(itemQuery, parameters);
    }

    @Override
    public IItemQueryResult queryItemsInContext(IItemQuery itemQuery,
            Object[] parameters, UUID[] contextIds)
            throws TeamRepositoryException {
        checkQueryAllowed(itemQuery);
        checkIsUserMemberInContext(contextIds);
        return delegate.queryItemsInContext(itemQuery, parameters, contextIds);
    }

    @Override
    public IItemQueryResult queryItemsPermissionsUnAware(IItemQuery itemQuery, Object[] parameters) throws TeamRepositoryException {
        // The query itself is not given to checkQueryAllowed here; checkCaller is the only check
        // before the delegate runs it.
        this.checkCaller();
        return delegate.queryItemsPermissionsUnAware(itemQuery, parameters);
    }

    @Override
    public IDataQueryResult uncommittedQueryData(IDataQuery dataQuery, Object[] parameters) throws TeamRepositoryException {
        // Uncommitted queries get the same query check as their committed counterparts, queryData
        // and queryItems.
        this.checkQueryAllowed(dataQuery);
        return delegate.uncommittedQueryData(dataQuery, parameters);
    }

    @Override
    public IItemQueryResult uncommittedQueryItems(IItemQuery itemQuery, Object[] parameters) throws TeamRepositoryException {
        this.checkQueryAllowed(itemQuery);
        return delegate.uncommittedQueryItems(itemQuery, parameters);
    }

}
