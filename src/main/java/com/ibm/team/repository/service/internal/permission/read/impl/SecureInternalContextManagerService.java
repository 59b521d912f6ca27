/*
 * Restricts the context-management API to a fixed set of component ids: each interface method
 * first runs checkComponentPermission and only then forwards its arguments unchanged to delegate,
 * returning the delegate's result as is. The check compares componentId, fixed at construction,
 * against eight constant ids and throws InternalRepositoryException for any other, so a rejected
 * call never reaches delegate. The two override methods declare no checked exceptions, so they
 * rethrow a rejection as IllegalStateException instead.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecureInternalContextManagerService implements IInternalContextManagerService {
    /**
     * Receives each call only after the component check has passed; this class adds no caching or
     * conversion of its own.
     */
    protected final IInternalContextManagerService delegate;
    /**
     * Compared with String.equals, which is exact and case-sensitive; a null here would make the
     * first comparison throw NullPointerException rather than the access-violation exception.
     */
    protected final String componentId;

    /**
     * The eight accepted ids; an id differing in any character, such as a trailing space or
     * different case, is rejected.
     */
    private final String PROCESS_COMPONENT_ID = "com.ibm.team.process";
    private final String PROCESS_TEST_COMPONENT_ID = "com.ibm.team.process.tests";
    private final String REPOSITORY_COMPONENT_ID = "com.ibm.team.repository";
    private final String READ_PERMISSION_TEST_COMPONENT_ID = "com.ibm.team.repository.tests.readaccess";
    private final String REPOSITORY_TEST_COMPONENT_ID = "com.ibm.team.repository.service.tests";
    private final String JFS_COMPONENT_ID = "com.ibm.team.jfs";
    private final String JFS_TEST_COMPONENT_ID = "com.ibm.team.jfs.tests";
    private final String JTS_COMPONENT_ID = "com.ibm.team.jts";

    public SecureInternalContextManagerService(final IInternalContextManagerService delegate, final String
            componentId) {
        this.delegate = delegate;
        this.componentId = componentId;
    }

    private void checkComponentPermission() throws TeamRepositoryException {
        // The || chain stops at the first match, so the order only changes how many comparisons
        // run, not the outcome; to admit another component, add a constant, a predicate and a term
        // here.
        boolean isValidCaller = isRepositoryComponent() || isProcessComponent() || isProcessTestComponent()
                || isJFSComponent() || isReadPermissionTestComponent() || isRepositoryTestComponent()
                || isJFSTestComponent() || isJTSComponent();
        if (!isValidCaller) {
            String message =
                "Access violation. " +
                "APIs to control read access are restricted to process component";
            // Thrown before any delegate call, so a rejected caller's add, remove or setPublic has
            // no effect on contexts or mappings.
            throw new InternalRepositoryException(message);
        }
    }

    /**
     * Each predicate tests exactly one constant; for example a componentId equal to the JFS test
     * id fails all of these except isJFSTestComponent.
     */
    private boolean isRepositoryComponent() {
        return componentId.equals(REPOSITORY_COMPONENT_ID);
    }

    private boolean isReadPermissionTestComponent() {
        return componentId.equals(READ_PERMISSION_TEST_COMPONENT_ID);
    }

    private boolean isProcessComponent() {
        return componentId.equals(PROCESS_COMPONENT_ID);
    }

    private boolean isProcessTestComponent() {
        return componentId.equals(PROCESS_TEST_COMPONENT_ID);
    }

    private boolean isRepositoryTestComponent() {
        return componentId.equals(REPOSITORY_TEST_COMPONENT_ID);
    }

    private boolean isJFSComponent() {
        return componentId.equals(JFS_COMPONENT_ID);
    }

    private boolean isJFSTestComponent() {
        return componentId.equals(JFS_TEST_COMPONENT_ID);
    }

    private boolean isJTSComponent() {
        return componentId.equals(JTS_COMPONENT_ID);
    }
    /**
     * Every forwarding method follows this order: check first, delegate second, so that a rejected
     * call leaves the delegate untouched.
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

    /**
     * Query methods are guarded the same way as updates, so an unlisted component cannot even read
     * membership.
     */
    @Override
    public Map<UUID, Boolean> isUserInContexts(Set<UUID> contexts) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.isUserInContexts(contexts);
    }

    @Override
    public boolean isUserInContext2(final UUID contributorId, final UUID contextId) throws TeamRepositoryException {
        checkComponentPermission();
        return delegate.isUserInContext2(contributorId, contextId);
    }

    /**
     * The interface method declares no checked exception, so the TeamRepositoryException from the
     * check is wrapped in IllegalStateException with the original as its cause.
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
     * Same wrapping as above; the delegate's Boolean result, which may be null, is returned
     * unchanged.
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

    /**
     * Both mapping methods are checked before the delegate, which keeps the URL to context-id
     * mapping under the same id list as membership changes.
     */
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

    /**
     * A lookup by URL is also restricted, so an unlisted component gets the access-violation
     * exception rather than an id or null.
     */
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

    @Override
    public void addMembersToContext(ContextMember[] members, UUID contextId) throws TeamRepositoryException{
        checkComponentPermission();
        delegate.addMembersToContext(members, contextId);
    }

    /**
     * The new context id comes from the delegate; the check only decides whether creation is
     * attempted at all.
     */
    @Override
    public UUID createContextWithMembers(ContextMember[] members) throws TeamRepositoryException{
        checkComponentPermission();
        return delegate.createContextWithMembers(members);
    }

    /**
     * includeSubContexts is passed through unchanged; any walk of sub-contexts happens in the
     * delegate.
     */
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
     * Removal needs the same permission as creation; nothing here checks that contextId exists.
     */
    @Override
    public void removeContext(UUID contextId) throws TeamRepositoryException{
        checkComponentPermission();
        delegate.removeContext(contextId);
    }

    /**
     * Listing public and publicly visible contexts is restricted too, which is the last pair of
     * delegating methods in this class.
     */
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
}
