package com.ibm.team.integration.lqe.lib.usergroup;

import java.util.Set;

/**
 * A set of resources (or their ids) as read from the store together with the version it was read at.
 */
public class RestSet<T> implements HasVersionInfo {

    private final Set<T> resources;

    private final VersionInfo versionInfo;

    /**
     * @param resources the resources; the set is held, not copied
     * @param versionInfo the version they were read at, or <code>null</code>
     */
    public RestSet(final Set<T> resources, final VersionInfo versionInfo) {
        this.resources = resources;
        this.versionInfo = versionInfo;
    }

    /**
     * @return the set of resources (the set this was made with)
     */
    public Set<T> resources() {
        return this.resources;
    }

    @Override
    public VersionInfo getVersionInfo() {
        return this.versionInfo;
    }
}
