/*
 * Repository access validator that allows reads of every item. Writes are allowed only for process
 * definitions and process areas, and only while the current application's migration is in
 * progress.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;
import com.ibm.team.repository.service.IRepositoryItemAccessValidator;
import com.ibm.team.repository.service.jts.auth.IApplicationContextService;

public class ProcessItemAccessValidator extends AbstractService implements IRepositoryItemAccessValidator {
            
    public boolean isReadAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) {
        return true;
    }

    
    public boolean isWriteAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) throws TeamRepositoryException {
                
        // The application id from the context service chooses which application's migration to
        // check. When that migration is not in progress, every write is refused.
        IApplicationContextService applicationContextService = (IApplicationContextService) getService(IApplicationContextService.class);
        IMigrationProgressService migrationProgressService = (IMigrationProgressService) getService(IMigrationProgressService.class);
        if (migrationProgressService.isApplicationMigrationInProgress(applicationContextService.getApplicationId())) {
            // Any other item type is refused, even during migration.
            if (item instanceof IProcessDefinitionHandle || item instanceof IProcessAreaHandle) {
                return true;
            }
        }
        
        return false;
    }

}
