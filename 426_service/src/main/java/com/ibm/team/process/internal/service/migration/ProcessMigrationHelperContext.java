package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.internal.service.ProcessDataProvidersRegistry;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * The migration context used to initialize the {@link IProcessMigrationHelper} object. The context
 * allows the helper the access to the versions of the current and previous process data providers.
 *
 */
public class ProcessMigrationHelperContext implements IProcessMigrationHelperContext {

    private ProcessDataProviderPersistanceManager fPersistanceManager;
    private IMigrationDataStore fDataStore;
    private IMigrationInfoService fInfoService;
    
    /**
     * Null until setCurrentContainer is called. Callers set it as each container is migrated.
     */
    private IProcessContainer fContainer;

    
    public ProcessMigrationHelperContext(IMigrationDataStore dataStore, IMigrationInfoService infoService, IRepositoryItemService itemService, IQueryService queryService) {
        fDataStore = dataStore;
        fInfoService = infoService;
        // Each context gets its own persistence manager built on the given item and query
        // services.
        fPersistanceManager = new ProcessDataProviderPersistanceManager(itemService, queryService);
    }

    
    /**
     * The current container being migrated.
     * 
     * @return the current container being migrated or null
     */
    public IProcessContainer getCurrentContainer() {
        return fContainer;
    }

    
    public void setCurrentContainer(IProcessContainer container) {
        fContainer = container;
    }

    
    /**
     * The migration data store to retrieve the data persisted on the blackboard during
     * data saving.
     * 
     * @return the migration data store 
     */
    public IMigrationDataStore getMigrationDataStore() {
        return fDataStore;
    }
    
    
    /**
     *  Returns the current version of the specified EMF namespace URI
     * 
     * @param namespaceURI the namespace URI to get the current version for
     * 
     * @return the current version of the specified namespace URI or null
     */
    public String getCurrentVersion(String namespaceURI) {
        // Reads the model version from the migration info service, which may return null for an
        // unknown namespace.
        return fInfoService.getCurrentModelVersion(namespaceURI);
    }
    
    
    /**
     *  Returns the exported version of the specified EMF namespace URI
     * 
     * @param namespaceURI the namespace URI to get the exported version for
     * 
     * @return the exported version of the specified namespace URI or null
     */
    public String getExportedVersion(String namespaceURI) {
        return fInfoService.getExportedModelVersion(namespaceURI);
    }
    

    /**
     * Returns the previous version of the specified content provider id
     * 
     * @param providerId The provider ID to get the version for. 
     * 
     * @return The previous version of the specified content provider id
     * 
     * @throws TeamRepositoryException if a problem occurs getting the previous version
     */
    public String getPreviousProcessDataProviderVersion(String providerId) throws TeamRepositoryException {
        // The previous version is the one stored in the persisted ProcessDataProvider item. It is
        // null when no single item matches the id.
        return fPersistanceManager.getProcessDataProviderVersion(providerId);
    }
    

    /**
     * Returns the new version of the specified content provider id
     * 
     * @param providerId The provider ID to get the version for. 
     * 
     * @return The new version of the specified content provider id as registered in the process data providers registry.
     */
    public String getNewProcessDataProviderVersion(String providerId) {
        // The new version comes from the in-memory provider registry, not from the repository, so
        // it reflects the code being migrated to.
        return ProcessDataProvidersRegistry.INSTANCE.getProcessDataProviderVersion(providerId);
    }
}
