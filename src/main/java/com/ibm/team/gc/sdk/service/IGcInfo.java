package com.ibm.team.gc.sdk.service;

/**
 * Read-only view of one global configuration, returned by getGcInfo, getSharedGcForPersonal and
 * queryGcInfo.
 */
public interface IGcInfo {

    /**
     * Retrieve the URI to the contribution
     * 
     * @return uri The URI to the contribution
     */
    public String getUri();

    /**
     * Retrieve the title of the global configuration
     * 
     * @return title The title of the global configuration
     */
    public String getTitle();
    
    /**
     * Returns if the contribution is mutable or not
     * @return true if mutable otherwise false
     */
    public boolean isMutable();
}
