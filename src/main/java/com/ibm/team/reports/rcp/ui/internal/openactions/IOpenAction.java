package com.ibm.team.reports.rcp.ui.internal.openactions;

/**
 * Interface for objects that can be opened.
 * 
 */
public interface IOpenAction {
    
    /**
     * @return the runnable that opens the object.
     */
    IWorkbenchRunnable getRunnable();

}
