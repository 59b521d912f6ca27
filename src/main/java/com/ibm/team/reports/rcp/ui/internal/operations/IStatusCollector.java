package com.ibm.team.reports.rcp.ui.internal.operations;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface for collecting failure status for background operations.
 * 
 */
public interface IStatusCollector {

    /**
     * Reports a problem.
     * 
     * @param toReport the problem to report
     */
    public void reportProblem(IStatus toReport);
    
    /**
     * Sets the title and message to show to the user if there was some problem.
     * 
     * @param title the job title
     * @param message the message to show to the user
     */
    public void setProblemSummary(String title, String message);
    
    /**
     * Exception reporting
     * 
     * @param exception the exception to report
     */
    public void reportException(Throwable exception);
}
