/*
 * Defines the four compare roles as fixed instances keyed by a string id, which is used in compare
 * URIs and JSON. equals is not overridden, but the constructor is private, so identity comparison,
 * as used with ANCESTOR, holds.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

public class ContributorType {

    private final String id;

    private ContributorType(String id) {
        this.id = id;
    }

    public static final ContributorType ANCESTOR = new ContributorType("ancestor"); //$NON-NLS-1$
    public static final ContributorType DECENDANT = new ContributorType("descendant"); //$NON-NLS-1$
    public static final ContributorType OTHER_DESCENDANT = new ContributorType("otherDescendant"); //$NON-NLS-1$
    public static final ContributorType MERGE = new ContributorType("merge"); //$NON-NLS-1$

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return getId();
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
