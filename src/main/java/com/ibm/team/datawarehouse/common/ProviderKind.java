package com.ibm.team.datawarehouse.common;

/**
 * 
 * Enumeration describing the possible kinds of snapshot provider.
 * <p>
 * Provider kinds are potentially used to determine access of table definitions by the snapshot
 * provider. An initial query of locale snapshot can be optimized and supersede the remote snapshot
 * access.
 */
public enum ProviderKind {

    /**
     * expresses the use of a local version
     */
    LOCAL,

    /**
     * expresses the use of the remote application
     */
    REMOTE

}
