package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;

/**
 * The migration context used to initialize the {@link IProcessMigrationHelper} object. The context
 * allows the helper the access to the versions of the current and previous process data providers.
 * <br>
 * <b>
 * Restriction: this interface should not be implemented nor extended. It is only used by the the 
 * repository to implement this API.
 * </b>
 * 
 * @noimplement This interface is not intended to be implemented by clients. Clients should not implement this interface
 */
public interface IProcessMigrationHelperContext {
    
    /**
     * The migration data store to retrieve the data persisted on the blackboard during
     * data saving.
     * 
     * @return the migration data store 
     */
    public IMigrationDataStore getMigrationDataStore();

    
    /**
     * The current container being migrated.
     * 
     * @return the current container being migrated or null
     */
    public IProcessContainer getCurrentContainer();




    /**
     *  Returns the current version of the specified EMF namespace URI
     * 
     * @param namespaceURI the namespace URI to get the current version for
     * 
     * @return the current version of the specified namespace URI or null
     */
    public String getCurrentVersion(String namespaceURI);


    /**
     *  Returns the exported version of the specified EMF namespace URI
     * 
     * @param namespaceURI the namespace URI to get the exported version for
     * 
     * @return the exported version of the specified namespace URI or null
     */
    public String getExportedVersion(String namespaceURI);


    /**
     * Returns the previous version of the specified content provider id
     * 
     * @param providerId The provider ID to get the version for. 
     * 
     * @return The previous version of the specified content provider id
     * 
     * @throws TeamRepositoryException if a problem occurs getting the previous version
     */
    public String getPreviousProcessDataProviderVersion(String providerId) throws TeamRepositoryException;

    /**
     * Returns the new version of the specified content provider id
     * 
     * @param providerId The provider ID to get the version for. 
     * 
     * @return The new version of the specified content provider id
     */
    public String getNewProcessDataProviderVersion(String providerId);
}
