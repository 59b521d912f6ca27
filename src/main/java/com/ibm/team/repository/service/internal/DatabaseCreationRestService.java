/*
 * Starts database creation through the progress service unless the database already exists and is
 * complete, and audits every call as a Jazz admin action before deciding. A partially created
 * database is rebuilt, while a missing one is created from scratch.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseCreationService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

public class DatabaseCreationRestService extends AbstractService implements IDatabaseCreationRestService {
    
    public boolean postInitalizeDatabase() throws TeamRepositoryException {
        getPermissionService().auditJazzAdmins(getClass().getSimpleName(), "Database creation post-initialization.", new Object[0]); //$NON-NLS-1$
            
        boolean isDatabaseInitialized = isDatabaseInitalized();
        boolean isDatabasePartiallyCreated = getPersistentMappingService().isDatabasePartiallyCreated();
        
        // Returns false only when the database exists and is not partial; for example, existing
        // and partial leads to start with rebuild true, and missing leads to start with rebuild
        // false.
        if(isDatabaseInitialized && !isDatabasePartiallyCreated)
            return false;
        else {
            IDatabaseCreationService databaseCreationService = getCreationService();
            IInternalDatabaseCreationProgressService progressService = getInternalCreationProgressService();
            // start returns once the worker thread is launched, so true means the creation was
            // launched, not that it has finished.
            progressService.start(databaseCreationService, getService(IServerDescriptionService.class), isDatabasePartiallyCreated);
        }
        
        return true;
    }
    
    private IInternalDatabaseCreationProgressService getInternalCreationProgressService() {
        return getService(IInternalDatabaseCreationProgressService.class);
    }

    private IPermissionService getPermissionService() {
        return getService(IPermissionService.class);
    }
    
    private IDatabaseCreationService getCreationService() {
        return getService(IDatabaseCreationService.class);
    }
    
    private IPersistentMappingService getPersistentMappingService() {
        return getService(IPersistentMappingService.class);
    }
    
    private boolean isDatabaseInitalized() throws TeamRepositoryException {
        return getService(IDatabaseStateService.class).databaseExists();
    }        
}
