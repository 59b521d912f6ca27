/*
 * Restricts the database-level context-management API to a single component id: each interface
 * method first runs checkComponentPermission, which accepts only the repository component id, and
 * only then forwards its arguments unchanged to delegate. componentId and delegate are fixed at
 * construction, and the class keeps no other state. Methods whose interface signatures declare no
 * checked exceptions turn a rejection into IllegalStateException; the others throw
 * InternalRepositoryException directly.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.IInternalDbContextManagerService;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecureInternalDbContextManagerService implements IInternalDbContextManagerService {
    /**
     * Receives each call only after the check passes; results, including arrays and maps, are
     * handed back as the delegate returns them.
     */
    protected final IInternalDbContextManagerService delegate;
    /**
     * Compared with exact, case-sensitive equals, so it must not be null; a null would throw
     * NullPointerException on the first call instead of the access-violation exception.
     */
    protected final String componentId;

    /**
     * The only id accepted here, much narrower than the list in
     * SecureInternalContextManagerService.
     */
    private final String REPOSITORY_COMPONENT_ID = "com.ibm.team.repository";

    public SecureInternalDbContextManagerService(final IInternalDbContextManagerService delegate, final String
            componentId) {
        this.delegate = delegate;
        this.componentId = componentId;
    }

    private void checkComponentPermission() throws TeamRepositoryException {
        // Unlike the broader wrapper, a test or process component id fails here; for example the
        // process component id is rejected by this check.
        boolean isValidCaller = isRepositoryComponent();
        if (!isValidCaller) {
            String message =
                "Access violation. " +
                "Internal database APIs to control read access are restricted to repository component";
            // Thrown before the delegate is called, so a rejected call leaves contexts,
            // memberships and URL mappings untouched.
            throw new InternalRepositoryException(message);
        }
    }

    private boolean isRepositoryComponent() {
        return componentId.equals(REPOSITORY_COMPONENT_ID);
    }

    /**
     * From here down every method follows the same two steps: run the check, then forward to
     * delegate; a new method must keep that order so that the check cannot be skipped.
     */
    @Override
    public void addUsersToContext(final IContributorHandle[] contributor, final UUID context) throws TeamRepositoryException {
        checkComponentPermission();
        delegate.addUsersToContext(contributor, context);
    }

    @Override
    public void addUserToContext(final IContributorHandle contributor,
                                 final UUID context) throws TeamRepositoryException {
        checkComponentPermission();
        delegate.addUserToContext(contributor, context);
    }

    @Override
    public boolean isUserInContext2(final UUID contributorId, final UUID contextId) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.isUserInContext2(contributorId, contextId);
    }

    /**
     * The signature declares no checked exception, so the TeamRepositoryException from the check
     * is wrapped in IllegalStateException, keeping the original as its cause.
     */
    @Override
    public boolean overrideReadPermissionConfiguration(Boolean enabled){
        try{
            checkComponentPermission();
        }catch(TeamRepositoryException e){
            throw new IllegalStateException(e);
        }
        return delegate.overrideReadPermissionConfiguration(enabled);
    }

    /**
     * Same wrapping as above; the delegate's Boolean, which may be null, is passed back unchanged.
     */
    @Override
    public Boolean overrideReadPermissionConfigurationForThisThread(Boolean enabled){
        try{
            checkComponentPermission();
        }catch(TeamRepositoryException e){
            throw new IllegalStateException(e);
        }
        return delegate.overrideReadPermissionConfigurationForThisThread(enabled);
    }


    @Override
    public void removeUserFromContext(final IContributorHandle contributor,
                                      final UUID context) throws TeamRepositoryException {
        checkComponentPermission();
        delegate.removeUserFromContext(contributor, context);
    }

    @Override
    public void removeUsersFromContext(final IContributorHandle[] contributor, final UUID context) throws TeamRepositoryException {
        checkComponentPermission();
        delegate.removeUsersFromContext(contributor, context);
    }

    @Override
    public void setPublic(final UUID context, final boolean isPublic) throws TeamRepositoryException {
        checkComponentPermission();
        delegate.setPublic(context, isPublic);
    }

    @Override
    public boolean isValidContext(final UUID context) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.isValidContext(context);
    }

    @Override
    public void addContextURLMapping(final String contextURL,
                                     final UUID contextId) throws TeamRepositoryException {
        checkComponentPermission();
        delegate.addContextURLMapping(contextURL, contextId);
    }

    @Override
    public void removeContextURLMapping(final String contextURL) throws TeamRepositoryException {
        checkComponentPermission();
        delegate.removeContextURLMapping(contextURL);
    }

    @Override
    public UUID getContextIDFor(final String contextURL) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.getContextIDFor(contextURL);
    }

    @Override
    public List<String> getContextURLsForID(final UUID contextId) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.getContextURLsForID(contextId);
    }

    /**
     * Member and context listing methods exist only on the database interface; they are guarded
     * the same way as the updates.
     */
    @Override
    public IContributorHandle[] fetchMembersInContext(final UUID contextId) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.fetchMembersInContext(contextId);
    }

    @Override
    public UUID[] getAllUserContexts() throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.getAllUserContexts();
    }

    @Override
    public UUID[] getPublicContexts() throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.getPublicContexts();
    }

    @Override
    public UUID[] getPubliclyVisibleContexts() throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.getPubliclyVisibleContexts();
    }

    @Override
    public UUID[] getUserContexts() throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.getUserContexts();
    }

    /**
     * Both visibility queries need the repository id, so callers outside it cannot test whether a
     * context is public through this wrapper.
     */
    @Override
    public boolean isPublic(final UUID context) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.isPublic(context);
    }

    @Override
    public boolean isPubliclyVisible(final UUID context) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.isPubliclyVisible(context);
    }

    /**
     * Declares no checked exception either, so a rejection reaches the caller as
     * IllegalStateException rather than InternalRepositoryException.
     */
    @Override
    public boolean isReadPermissionEnabled(){
        try{
            checkComponentPermission();
        }catch(TeamRepositoryException e){
            throw new IllegalStateException(e);
        }
        return delegate.isReadPermissionEnabled();
    }

    /**
     * The single-context, multi-context and URL forms of the membership query are each checked
     * separately, so none of them bypasses the id test.
     */
    @Override
    public boolean isUserInContext(final UUID context) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.isUserInContext(context);
    }

    @Override
    public Map<UUID, Boolean> isUserInContexts(Set<UUID> contexts) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.isUserInContexts(contexts);
    }

    /**
     * The URL is passed unchanged; resolving it to a context id is left to the delegate.
     */
    @Override
    public boolean isUserInContextURL(final String contextURL) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.isUserInContextURL(contextURL);
    }

    @Override
    public void addMembersToContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException{
        checkComponentPermission();
        delegate.addMembersToContext(members, contextId);
    }

    /**
     * The check only decides whether creation is attempted; the new context id comes from the
     * delegate.
     */
    @Override
    public UUID createContextWithMembers(ContextMember[] members) throws TeamRepositoryException{
        checkComponentPermission();
        return delegate.createContextWithMembers(members);
    }

    @Override
    public ContextMember[] getContextMembers(UUID contextId, boolean includeSubContexts)
            throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.getContextMembers(contextId,includeSubContexts);
    }

    @Override
    public boolean isMemberInContext(ContextMember member, UUID contextId, boolean searchHierarchically)
            throws TeamRepositoryException{
        checkComponentPermission();
        return delegate.isMemberInContext(member, contextId, searchHierarchically);
    }

    @Override
    public void removeMembersFromContext(ContextMember[] members, UUID contextId)
            throws TeamRepositoryException{
        checkComponentPermission();
        delegate.removeMembersFromContext(members, contextId);
    }

    /**
     * Last guarded method; removal needs the same single component id as every other call in this
     * class.
     */
    @Override
    public void removeContext(UUID contextId) throws TeamRepositoryException{
        checkComponentPermission();
        delegate.removeContext(contextId);
    }
}
