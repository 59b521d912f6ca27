package com.ibm.team.enterprise.deployment.common;

/**
 * IBM i RESTORE methods
 */
public interface IDeploymentIBMiRestorePfMethods {
    
    /**
     * RESTORE method to replace
     */
    public static final String REPLACE = "REPLACE"; //$NON-NLS-1$
    
    /**
     * RESTORE method to migrate
     */
    public static final String MIGRATE = "MIGRATE"; //$NON-NLS-1$
    
    /**
     * RESTORE method to call USRCMD program
     */
    public static final String USRCMD = "USRCMD"; //$NON-NLS-1$

}
