package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.migration.IApplicationMigrationHelperService;
import com.ibm.team.repository.service.AbstractService;

/**
 * Holds the id and name of the application that was last migrated.
 */
public class ApplicationMigrationHelperService extends AbstractService implements IApplicationMigrationHelperService{
    
    //the id of the application that was last migrated
    private String applicationId;
    
    //display name of application that was last migrated
    private String applicationName;
    
    /**
     * Each accessor locks on this separately, so a caller that reads the id and then the name may
     * get values from different set calls.
     */
    public String getIdOfApplicationMigrated(){
        synchronized(this){
            // Null until setIdOfApplicationMigrated has been called.
            return applicationId;
        }
    }
    
    public void setIdOfApplicationMigrated(String aApplicationId){
        // Null is rejected before locking, so a stored id is never reset to null.
        if (aApplicationId == null){
            throw new IllegalArgumentException("Application Id must not be null"); //$NON-NLS-1$
        }
        
        synchronized (this){
            applicationId =  aApplicationId;
        }
    }
    
    public void setNameOfApplicationMigrated(String aApplicationName){
        // Null is rejected before locking, so once a name is set it is never cleared.
        if (aApplicationName == null){
            throw new IllegalArgumentException("Application name must not be null"); //$NON-NLS-1$
        }
        
        synchronized (this) {
            applicationName = aApplicationName;
        }
    }
    
    public String getNameOfApplicationMigrated(){
        synchronized(this){
            return applicationName;
        }
    }
    
}
