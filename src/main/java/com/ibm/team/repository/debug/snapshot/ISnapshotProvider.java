package com.ibm.team.repository.debug.snapshot;

import java.util.Set;

/** 
 * Interface to snapshot providers.
 * A class may choose to implement this interface directly instead of
 * extending AbstractSnapshotProvider or AbstractSnapshotProviderBean
 * if it requires extending a different base class.
 * 
 */
public interface ISnapshotProvider {

    /**
     * Get names of all properties this provider can capture.
     */
    Set<String> getAvailableSnapshotProperties();
    
    /**
     * Capture a snapshot of the specified property.
     */
    Object capture(String propertyName);

    /**
     * Return the actual implementation of the snapshot provider.
     * Useful in the case where the registered snapshot provider
     * is a proxy to a service. Returns "this" if the implementation
     * is local.
     */
    ISnapshotProvider getImplementation();
    
    /**
     * Return the prefix associated with the snapshot provider.
     */
    String getPrefix();
}
