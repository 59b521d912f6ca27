package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.repository.ILicenseSnapshotService;

/**
 * Implements the capture of license snapshot facts.
 */
public class LicenseSnapshotService extends AbstractSnapshotService implements ILicenseSnapshotService {

    /**
     * Update stats for license service is not applicable and may be disabled.
     */
    @Override
    protected boolean allowStatisticsUpdate() {
        // Statistics updates are always disabled for this snapshot.
        return false;
    }

    protected String getSnapshotUpdateEvent() {
        // The update event label is a fixed, non-externalized string.
        return "Quick Update"; //$NON-NLS-1$
    }

}
