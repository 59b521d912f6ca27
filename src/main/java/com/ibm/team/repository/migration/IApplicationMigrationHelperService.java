package com.ibm.team.repository.migration;

/**
 * Helper service used to streamline some common operations during application migration.
 */
public interface IApplicationMigrationHelperService {

    /**
     * Sets the name of the application currently being migrated.
     * 
     * <p>
     * This method is expected to be called at the start of the migration of a new application.
     * 
     * @param name name to set
     */
    void setNameOfApplicationMigrated(String name);

    /**
     * Returns the name of the application.
     * 
     * @return the name
     */
    String getNameOfApplicationMigrated();

    /**
     * Sets the id of the application currently being migrated.
     * 
     * <p>
     * This method is expected to be called at the start of the migration of a new application.
     * 
     * @param id id to set
     */
    void setIdOfApplicationMigrated(String id);

    /**
     * Returns the unique id of the application.
     * 
     * @return the id
     */
    String getIdOfApplicationMigrated();

}
