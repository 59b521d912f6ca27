package com.ibm.team.repository.service.internal.startup;

/**
 * Represents a startupChecker element for the startup checker extension point
 * 
 */
public interface IStartupCheckerElementDescriptor {

    /**
     * Get the startup checker enclosed within this element
     * 
     * @return the startup checker
     */
    public IStartupChecker getChecker();

    /**
     * Whether or not the startup checker should run based on it's enablement expression. If there is no enablement
     * expression, returns 'true'
     * 
     * @return
     */
    public boolean isEnabled();

}
