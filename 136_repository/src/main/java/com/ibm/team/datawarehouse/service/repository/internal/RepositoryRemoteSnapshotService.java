package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.repository.IRepositoryRemoteSnapshotService;

/**
 * Implements the capture over new repository facts.
 */
public class RepositoryRemoteSnapshotService extends AbstractRemoteSnapshotService implements IRepositoryRemoteSnapshotService {

    /**
     * The XDC configuration property ID that must be set to continue running remote snapshots
     */
    private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.datawarehouse.service.repository.repo.xdc"; //$NON-NLS-1$

    /**
     * The XDC resource category that can be updated on the xdc
     */
    private static String RESOURCE_CATEGORY = "JazzFoundationServices"; //$NON-NLS-1$

    public IRemoteSnapshotService.Precedence getPrecedence() {
        // Highest precedence, ranked above the license remote snapshot's high.
        return IRemoteSnapshotService.Precedence.highest;
    }

    protected String[] getXDCIds() {
        // Only this one configuration property ID is checked before remote snapshots continue.
        return new String[] { XDC_CONFIGURATION_PROPERTY_ID };
    }

    @Override
    protected String[] getResourceCategories() {
        // Uses the same resource category as the license remote snapshot.
        return new String[] { RESOURCE_CATEGORY };
    }

}
