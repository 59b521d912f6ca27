package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * IPreAddTablesMigrationHandler is an interface for migration handlers as an option to handle ADD TABLE's migration confirmation message.
 * 
 */
public interface IPreAddTablesMigrationHandler {

        
    /**
     * Supply the server the confirmation message to display before starting 
     * a migration
     * 
     * @return the confirmation message
     * @throws TeamRepositoryException
     */
    public String getAddTablesConfirmationMessage() throws TeamRepositoryException;
    
    /**
     * set the old version of the components checked
     */
    public void setOldVersion(String version);
    
    /**
     * Set the new version of the components checked
     */
    public void setNewVersion(String version);
}
