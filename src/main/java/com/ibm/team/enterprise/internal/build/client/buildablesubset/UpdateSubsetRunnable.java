/*
 * Saves a subset against its previous state as a process step: BuildableSubsetClient runs it
 * through the process client service, then reads fModifyTimestamp.
 */
package com.ibm.team.enterprise.internal.build.client.buildablesubset;

import com.ibm.team.enterprise.buildablesubset.common.ISubsetService;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class UpdateSubsetRunnable extends ProcessRunnable {
	final private ISubset subset;
	final private ISubset previousSubset;
    /**
     * Holds the timestamp the subset service returns from saveSubset; null until run has executed.
     */
    String fModifyTimestamp;
    final BuildableSubsetClient client;

    UpdateSubsetRunnable(BuildableSubsetClient client, ISubset subset, ISubset previousSubset) {
        this.client = client;
    	this.subset = subset;
        this.previousSubset = previousSubset;
    }

    @Override
	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		// Both the new and the previous subset go to the service.
		fModifyTimestamp = client.getService(ISubsetService.class).saveSubset(subset, previousSubset);
		return null;
    }
}
