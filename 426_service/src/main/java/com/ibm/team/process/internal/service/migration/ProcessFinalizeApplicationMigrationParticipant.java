/*
 * Passes the repository's finalize step for an application migration on to the process migration
 * service, along with the id of the application that was migrated.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.internal.common.service.IProcessMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AbstractFinalizeApplicationMigrationParticipant;
import com.ibm.team.repository.migration.IApplicationMigrationHelperService;
import com.ibm.team.repository.migration.finalize.IFinalizeApplicationMigrationParticipant;

public class ProcessFinalizeApplicationMigrationParticipant extends AbstractFinalizeApplicationMigrationParticipant implements
        IFinalizeApplicationMigrationParticipant {

    public void finalizeApplicationMigration() throws TeamRepositoryException {
        // The id comes from the migration helper service. A null id means no application was
        // migrated, so the process service is not called.
        String applicationId = ((IApplicationMigrationHelperService)this.getService(IApplicationMigrationHelperService.class)).getIdOfApplicationMigrated();

        if (applicationId == null) {
           return; // nothing to do
        }
        IProcessMigrationService service = (IProcessMigrationService)this.getService(IProcessMigrationService.class);
        service.finalizeApplicationMigration(applicationId);
    }


    /**
     * Takes the application id from the caller rather than the helper service, and returns early
     * on null in the same way.
     */
    public void finalizeHybridApplicationMigrationOnJTS(String applicationId) throws TeamRepositoryException {
        
        if (applicationId == null) {
            return; // nothing to do
         }
         IProcessMigrationService service = (IProcessMigrationService)this.getService(IProcessMigrationService.class);
         service.finalizeHybridApplicationMigrationOnJTS(applicationId);
    }
}
