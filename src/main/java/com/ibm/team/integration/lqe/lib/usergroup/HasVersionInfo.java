package com.ibm.team.integration.lqe.lib.usergroup;

/**
 * Something stored with a version (the REST layer's ETag).
 */
public interface HasVersionInfo {

    /**
     * @return the version this was read at, or <code>null</code> if none is known
     */
    public VersionInfo getVersionInfo();
}
