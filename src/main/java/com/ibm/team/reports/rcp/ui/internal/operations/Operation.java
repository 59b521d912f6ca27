package com.ibm.team.reports.rcp.ui.internal.operations;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Operation to perform.
 * 
 */
public interface Operation {
    
    /**
     * Runs the operation.
     * 
     * @param reporter the reporter for progress
     * @param problems the collector for problems
     */
    public void run(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException;

}
