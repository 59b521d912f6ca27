/*
 * When repository tables are first created, this participant marks the Defect41606 and QM
 * collection index repairs as already done, so a new repository never runs them. Each marker is
 * written independently: a failure is logged at debug level and turned into a warning status named
 * after the failed tag, and the loop goes on. If every marker is written, the result is an OK
 * status.
 */
package com.ibm.team.repository.migration.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.db.createtables.AbstractCreateTablesParticipant;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.repair.RepairMarker;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RepairMarkerCreateTablesParticipant extends AbstractCreateTablesParticipant {

    private static final String COMPONENT_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    /**
     * Any repairer whose marker is listed here is recorded as done on newly created repositories.
     */
    private static final String[] REPAIR_TAGS = new String[] {
        Defect41606Repairer.REPAIR_MARKER,
        QMCollectionTableIndexRepairer.REPAIR_MARKER
    };

    @Override
    public IStatus postCreateTables() {
        IStatus status = null;
        for(String repairTag : REPAIR_TAGS) {
            RepairMarker repairMarker = new RepairMarker(repairTag, getInternalTransactionService(),
                    getPersistentMappingService());
            try {
                repairMarker.markRepairDone(true);
            } catch (TeamRepositoryException e) {
                getLog().debug("Failed to create repair marker", e); //$NON-NLS-1$
                // A later failure overwrites an earlier one, so the returned warning names only
                // the last tag that failed.
                status = createWarningStatus(repairTag);
            }
        }

        if(status == null) {
            return createOKStatus();
        }
        return status;
    }

    private IStatus createOKStatus() {
        // The OK status carries an empty message; a warning carries the failed repair tag as its
        // message.
        return new Status(IStatus.OK, COMPONENT_ID, ""); //$NON-NLS-1$
    }

    private IStatus createWarningStatus(String repairTag) {
        return new Status(IStatus.WARNING, COMPONENT_ID, repairTag);
    }

    private IInternalTransactionService getInternalTransactionService() {
        // Both services come from the base class's getService lookup at call time.
        return getService(IInternalTransactionService.class);
    }

    private IPersistentMappingService getPersistentMappingService() {
        return getService(IPersistentMappingService.class);
    }

}
