package com.ibm.team.repository.service.vvc;

/**
 * Information about a configuration element.
 */
public interface IVersionInfo {
    /*
     * @return the full version uri
     */
    String getVersion();
    
    /**
     * @return the storage uri
     */
    String getStorage();
}
