/*
 * Guards a component's queries and read-access calls; subclasses invoke the protected checks
 * before doing the real work. Queries touching application-managed item types are rejected when
 * the caller is the remote marker, or when the caller is a component other than the type's
 * registered owner. Context membership is required for every listed context, except for the admin
 * contributor or a JazzAdmins user. Both query checking and checkCaller first run the
 * server-rename check, which blocks only while a rename is in progress and the thread lacks rename
 * access. All state is fixed at construction.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.ServerRenameInProgressException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.permission.read.IInternalReadOnlyContextManagerService;
import com.ibm.team.repository.service.internal.permission.read.ReadPermissionHelpers;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.InternalQueryServiceAccessController;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;
import com.ibm.team.repository.service.mapping.QueryDuringServerRenameAccessController;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractSercureQueryService 
{
    private final static String REMOTE_QUERIES_NOT_ALLOWED_MSG = 
            "Remote queries are not allowed for the application-managed item type \"{0}\""; //$NON-NLS-1$
    private final static String ILLEGAL_QUERY_MSG = 
            "The component \"{0}\" may not query the application-managed item type \"{1}\" from component \"{2}\""; //$NON-NLS-1$
            
            
    /**
     * Identifies the calling component; the literal marker string tested in isRemote stands for
     * requests arriving from remote clients.
     */
    private final String componentId;
    private final IReadOnlyContextManagerService contextManager;
    private final IInternalReadOnlyContextManagerService internalContextManager;
    private final IServerRenameProgressService serverRenameProgressService;

    public AbstractSercureQueryService(
            IReadOnlyContextManagerService contextManagerService,
            IInternalReadOnlyContextManagerService internalContextManagerService,
            IServerRenameProgressService serverRenameProgressService,
            String dependentComponentId)
    {
        contextManager = contextManagerService;
        internalContextManager = internalContextManagerService;
        this.serverRenameProgressService = serverRenameProgressService;
        componentId = dependentComponentId;
    }

    private boolean isRemote()
    {
        // Calling equals on the literal means a null componentId yields false here instead of an
        // exception.
        return "_REMOTE_SERVICE_REQUEST".equals(componentId); //$NON-NLS-1$
    }

    
    /**
     * Checks for read permissions before a query is executed.
     * A query is not allowed, if it is issued from a remote component and affects 
     * an application-managed type or, if it is issued from an internal component,
     * and queries a different application-managed type than the requesting
     * component is responsible for.
     */
    protected void checkQueryAllowed(IQuery query) throws PermissionDeniedException, TeamRepositoryException {
        
        // The rename check runs before any type is inspected, so a blocked thread gets
        // ServerRenameInProgressException even for a query that would otherwise pass.
        checkCallerDuringServerRename();
        // The cast requires every query passed in to be an AstQuery; any other implementation
        // raises ClassCastException.
        AstQuery astQuery = (AstQuery) query;
        Set<IItemType> queriedItemTypes = astQuery.getQueriedItemTypes();
        
        // The first offending type ends the check with an exception; types not treated as
        // application-managed pass untouched.
        for (IItemType itemType : queriedItemTypes)
        {
            if (ReadPermissionHelpers.treatAsApplicationManaged(contextManager, itemType))
            {
                if (isRemote())
                {
                    String message = NLS.bind(REMOTE_QUERIES_NOT_ALLOWED_MSG, ItemUtil.itemType2String(itemType));
                    throw new PermissionDeniedException(message);
                }
                else
                {
                    // Example: component "A" querying a type registered to "A" passes, while
                    // querying a type registered to "B" fails with a message naming A, the type
                    // and B; a null owner also fails because equals returns false.
                    String referencedComponentId = ComponentRegistry.INSTANCE.getComponentId(itemType);
                    if (!componentId.equals(referencedComponentId))
                    {
                        String message = NLS.bind(ILLEGAL_QUERY_MSG, componentId,
                                ItemUtil.itemType2String(itemType), referencedComponentId);
                        throw new PermissionDeniedException(message);
                    }
                }
            }
        }
    }


    /**
     * checks if this user is a member in all the contexts denoted by the given array of uuids
     * 
     * @throws PermissionDeniedException If the check fails.
     */
    protected void checkIsUserMemberInContext(UUID[] contextIds) throws TeamRepositoryException {
        if (userHasJazzAdminsRole()) {
            // The user has role JazzAdmins and thus access to 
            // application-managed items in all contexts.
            return;
        }
        
        // Capacity is length times 4/3 so the default 0.75 load factor holds every id without
        // rehashing, e.g. 3 ids give capacity 4; duplicate ids collapse so each context is asked
        // about once.
        Set<UUID> allContexts = new HashSet<UUID>((contextIds.length * 4) / 3);
        for (UUID context : contextIds) {
            allContexts.add(context);
        }
        // Only contexts present in the returned map are examined; the loop rejects on the first
        // one whose value is not true.
        Map<UUID, Boolean> inContexts = internalContextManager.isUserInContexts(allContexts);
        for (Map.Entry<UUID, Boolean> entry : inContexts.entrySet()) {
            UUID contextId = entry.getKey();
            // This is an identity comparison with Boolean.TRUE, so false, null or any other
            // Boolean instance leads to the exception below.
            if ((entry.getValue() == Boolean.TRUE)) {
                continue;
            }
            
            String pattern = "Not authorized to access items in {0}"; //$NON-NLS-1$
            // Casting to Object selects the single-argument bind, so the one context id fills
            // placeholder {0}.
            String message = NLS.bind(pattern, (Object) contextId);
            throw new PermissionDeniedException(message);
        }
    }

    /**
     * Determines the role of the user. Always returns {@code true} for the user <i>admin</i>.
     * 
     * @return {@code true} if the user is in role JazzAdmins or is <i>admin</i>.
     */
    private boolean userHasJazzAdminsRole() {
        final ITeamServiceContext context = TeamServiceContext.getCurrent();
        final UUID loggedInContributorId = context.getContributorRecordUUID();
        // The built-in admin contributor is accepted before any role lookup is made.
        if (loggedInContributorId.equals(ContributorRecord.ADMIN_UUID)) {
            return true;
        }
        return context.isUserInRole("JazzAdmins"); //$NON-NLS-1$
    }

    protected void checkCaller()
            throws TeamRepositoryException
    {
        // Whether the current thread may proceed is decided by state held in the access
        // controller, not by anything in this object.
        boolean isValidCaller = InternalQueryServiceAccessController.isCurrentThreadAllowedAccess();
        if (!isValidCaller)
        {
            String message = "Access violation. APIs to control read access are restricted to repository component"; //$NON-NLS-1$
            throw new InternalRepositoryException(message);
        }
        
        // The thread-access check comes first, so an unauthorized thread gets
        // InternalRepositoryException even while a rename is running.
        checkCallerDuringServerRename();
    }
    protected void checkCallerDuringServerRename() throws TeamRepositoryException {
        // With no rename in progress every caller passes immediately.
        boolean isServerRenameInProgress = serverRenameProgressService.isServerRenameInProgress();
        if (!isServerRenameInProgress)
        {
            return;
        }
        
        // During a rename only threads granted access by this controller may continue; all others
        // are refused.
        boolean canQueryDuringServerRename = QueryDuringServerRenameAccessController.isCurrentThreadAllowedAccess();
        if (!canQueryDuringServerRename)
        {
            String message = "Access Violation. Queries are not allowed during server rename"; //$NON-NLS-1$
            throw new ServerRenameInProgressException(message);
        }   	
    }
        
    
}
