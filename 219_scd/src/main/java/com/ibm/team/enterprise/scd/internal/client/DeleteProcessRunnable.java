/*
 * Wraps the deletion of one scan configuration as a ProcessRunnable: the constructor captures the
 * client and the configuration, and run asks the client's SCD service to delete it.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class DeleteProcessRunnable extends ProcessRunnable {
	
	final ScdClient scdClient;
	private final IScanConfiguration scanConfiguration;
	
	DeleteProcessRunnable(ScdClient scdClient, IScanConfiguration scanConfiguration) {
		super();
		this.scdClient = scdClient;
		this.scanConfiguration = scanConfiguration;
	}

	@Override
	public IOperationReport run(
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// The progress monitor goes unused, a TeamRepositoryException from the service reaches the
		// caller, and the null return gives no operation report.
		scdClient.getScdService().deleteScanConfiguration(scanConfiguration);
		return null;
	}	
}
