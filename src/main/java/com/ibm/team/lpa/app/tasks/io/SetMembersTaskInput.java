/*
 * Collects the inputs for changing team membership: members to add, members to remove, a role map,
 * the URIs of the members and roles collections, and the HTTP context for the requests. Each of
 * the six values is set and read back through a paired accessor under a key prefixed with this
 * class's canonical name, and clear removes all six. Members are identified by URI, and the role
 * map takes each URI to a set of role strings.
 */
package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.apache.http.protocol.HttpContext;

public class SetMembersTaskInput extends AbstractTaskIO {

    private static final String NS = SetMembersTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String ADDED_MEMBERS = NS + "ADDED_MEMBERS"; //$NON-NLS-1$
    private static final String HTTP_CONTEXT = NS + "HTTP_CONTEXT"; //$NON-NLS-1$
    private static final String MEMBERS_COLLECTION_URI = NS + "MEMBERS_COLLECTION_URI"; //$NON-NLS-1$
    private static final String REMOVED_MEMBERS = NS + "REMOVED_MEMBERS"; //$NON-NLS-1$
    private static final String ROLES = NS + "ROLES"; //$NON-NLS-1$
    private static final String ROLES_COLLECTION_URI = NS + "ROLES_COLLECTION_URI"; //$NON-NLS-1$

    public SetMembersTaskInput(IExecutionContext context) {
        super(context);
    }

    public void clear() {
        removeAttribute(ADDED_MEMBERS);
        removeAttribute(HTTP_CONTEXT);
        removeAttribute(MEMBERS_COLLECTION_URI);
        removeAttribute(REMOVED_MEMBERS);
        removeAttribute(ROLES);
        removeAttribute(ROLES_COLLECTION_URI);
    }

    /**
     * This is an unchecked cast: only the Set type is verified at runtime, so wrong element types
     * show up later, when elements are used as URI.
     */
    public Set<URI> getAddedMembers() {
        return (Set<URI>) getAttribute(ADDED_MEMBERS);
    }

    public HttpContext getHttpContext() {
        return getHttpContextAttribute(HTTP_CONTEXT);
    }

    /**
     * The two collection URIs are read through getUriAttribute, while the member sets and the role
     * map use raw getAttribute with casts.
     */
    public URI getMembersCollectionUri() {
        return getUriAttribute(MEMBERS_COLLECTION_URI);
    }

    public Set<URI> getRemovedMembers() {
        return (Set<URI>) getAttribute(REMOVED_MEMBERS);
    }

    /**
     * The cast checks only that the value is a Map. Key and value types are not checked, so a
     * mismatched entry fails with ClassCastException where it is used, not here.
     */
    public Map<URI, Set<String>> getRoles() {
        return (Map<URI, Set<String>>) getAttribute(ROLES);
    }

    public URI getRolesCollectionUri() {
        return getUriAttribute(ROLES_COLLECTION_URI);
    }

    public void setAddedMembers(final Set<URI> addedMembers) {
        setAttribute(ADDED_MEMBERS, addedMembers);
    }

    public void setHttpContext(final HttpContext httpContext) {
        setAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setMembersCollectionUri(final URI membersCollectionUri) {
        setAttribute(MEMBERS_COLLECTION_URI, membersCollectionUri);
    }

    public void setRemovedMembers(final Set<URI> removedMembers) {
        setAttribute(REMOVED_MEMBERS, removedMembers);
    }

    public void setRoles(final Map<URI, Set<String>> roles) {
        setAttribute(ROLES, roles);
    }

    public void setRolesCollectionUri(final URI rolesCollectionUri) {
        setAttribute(ROLES_COLLECTION_URI, rolesCollectionUri);
    }

}
