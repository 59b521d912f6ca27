package com.ibm.team.rtc.cli.infrastructure.internal.core;

/**
 * All Listeners for the end of the application should implement this class, e.g. to clean up at the end of the
 * application execution
 */
public interface IApplicationEndListener {
    /**
     * Run code that will execute at the end of the application
     * 
     * @param config
     *            The IClientConfiguration for the currently running application
     */
    public void run(IClientConfiguration config);
}
