/*
 * Exposes the analysis snapshot as a snapshot extension by looking up the service registered under
 * the analysis interface and returning it as a generic snapshot service.
 */
package com.ibm.team.datawarehouse.service.analysis.internal;

import com.ibm.team.datawarehouse.service.ISnapshotExtensionService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.datawarehouse.service.analysis.IAnalysisSnapshotService;
import com.ibm.team.repository.service.AbstractService;

public class AnalysisSnapshotExtensionService extends AbstractService implements ISnapshotExtensionService {

    public ISnapshotService getSnapshotService() {
        return (ISnapshotService) getService(IAnalysisSnapshotService.class);
    }
}
