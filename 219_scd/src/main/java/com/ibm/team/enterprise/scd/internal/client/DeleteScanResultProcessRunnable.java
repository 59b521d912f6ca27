/*
 * Wraps the deletion of a batch of scan results as a ProcessRunnable: the constructor keeps the
 * client and an untyped list of result handles, and run passes them all to the SCD service in one
 * call.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class DeleteScanResultProcessRunnable extends ProcessRunnable {
	
	final ScdClient scdClient;
	private final List scanResultHandles;
	
	DeleteScanResultProcessRunnable(ScdClient scdClient, List scanResultHandles) {
		super();
		this.scdClient = scdClient;
		this.scanResultHandles = scanResultHandles;
	}

	@Override
	public IOperationReport run(
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// The raw list is copied into an array sized to its length; any element that is not an
		// IScanResultHandle makes toArray throw ArrayStoreException before the service is called.
		scdClient.getScdService().deleteScanResults((IScanResultHandle[])scanResultHandles.toArray(new IScanResultHandle[scanResultHandles.size()]));
		return null;
	}	
}
