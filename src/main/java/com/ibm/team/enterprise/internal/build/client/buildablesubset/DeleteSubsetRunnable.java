/*
 * Deletes one subset as a process step: BuildableSubsetClient runs it through the process client
 * service, then reads fDeleteTimestamp, which run fills from the subset service's delete call.
 */
package com.ibm.team.enterprise.internal.build.client.buildablesubset;

import com.ibm.team.enterprise.buildablesubset.common.ISubsetService;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class DeleteSubsetRunnable extends ProcessRunnable {
    
	final private ISubset subset;
    /**
     * Set only by run; null until run has executed.
     */
    public String fDeleteTimestamp;
    final BuildableSubsetClient client;

    DeleteSubsetRunnable(BuildableSubsetClient client, ISubset subset) {
        this.client= client;
        this.subset = subset;
    }

    @Override
    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		fDeleteTimestamp = client.getService(ISubsetService.class).deleteSubset(subset);
    	return null;
    }
}
