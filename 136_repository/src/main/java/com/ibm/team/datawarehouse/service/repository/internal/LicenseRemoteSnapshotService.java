package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.repository.ILicenseRemoteSnapshotService;
import com.ibm.team.repository.service.IServerDescriptionService;

/**
 * Implements the capture over new license facts.
 */
public class LicenseRemoteSnapshotService extends AbstractRemoteSnapshotService implements ILicenseRemoteSnapshotService {

    /**
     * The XDC configuration property ID that must be set to continue running remote snapshots
     */
    private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.datawarehouse.service.repository.license.xdc"; //$NON-NLS-1$

    /**
     * The XDC resource category that can be updated on the xdc
     */
    private static String RESOURCE_CATEGORY = "JazzFoundationServices"; //$NON-NLS-1$

    /**
     * High ranks just below the highest precedence that the repository remote snapshot uses.
     */
    public IRemoteSnapshotService.Precedence getPrecedence() {
        return IRemoteSnapshotService.Precedence.high;
    }

    /**
     * Only this one configuration property ID is checked before remote snapshots continue.
     */
    protected String[] getXDCIds() {
        return new String[] { XDC_CONFIGURATION_PROPERTY_ID };
    }

    @Override
    protected String[] getResourceCategories() {
        return new String[] { RESOURCE_CATEGORY };
    }

    /**
     * Restricts this snapshot to the Jazz Team Server.
     */
    @Override
    public boolean jtsOnly() {
        return true;
    }

    @Override
    public boolean canRun() {
        // Runs only on a Jazz Team Server or a standalone server; every other server type returns
        // false.
        if(!getServerDescriptionService().isThisJazzTeamServer() && !getServerDescriptionService().isThisStandalone()) {
            return false;
        }
        return true;
    }

    /**
     * Looked up on each call, not cached.
     */
    private IServerDescriptionService getServerDescriptionService() {
        return getService(IServerDescriptionService.class);
    }
}
