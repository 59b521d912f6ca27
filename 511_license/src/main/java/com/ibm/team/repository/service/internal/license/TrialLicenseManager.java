/*
 * Applies trial license operations to a Properties set that subclasses load afresh on every call
 * and may persist. Each public method loads the properties and lets the license read or change
 * them. It stores them only when the license reports a change. The default store does nothing, so
 * changes are lost unless a subclass overrides storeProperties.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Properties;

/**
 * Encapsulates property extraction and storage.
 */
public abstract class TrialLicenseManager {

    protected boolean isPropertyCacheStale() {
        return false;
    }

    /**
     * Require subclasses to implement this as instances do not cache the Properties object.
     * 
     * @throws TeamRepositoryException
     */
    protected abstract Properties loadProperties() throws IOException, TeamRepositoryException;
    
    protected void storeProperties(Properties props) throws IOException, TeamRepositoryException {
        // By default we no-op on store
        
    }

    public void installLicense(AbstractTrialLicense license) throws IOException, TeamRepositoryException {
        Properties props = loadProperties();
        if (license.install(props)) {
            storeProperties(props);
        }
    }

    public License requestLicense(AbstractTrialLicense license) throws IOException, TeamRepositoryException {
        Properties props = loadProperties();
        try {
            return new License(license.aquire(props));
        } catch (TeamRepositoryException e) {
            // A TeamRepositoryException from acquiring becomes a License built from the error
            // message instead of propagating. Failures while loading the properties still
            // propagate.
            return new License(e.getMessage());
        }
    }

    public void deleteLicense(AbstractTrialLicense license) throws IOException, TeamRepositoryException {
        Properties props = loadProperties();
        if (license.markDeleted(props)) {
            storeProperties(props);
        }
    }

    public boolean hasBeenDeleted(AbstractTrialLicense license) throws IOException, TeamRepositoryException {
        Properties props = loadProperties();
        return license.hasBeenDeleted(props);
    }
}
