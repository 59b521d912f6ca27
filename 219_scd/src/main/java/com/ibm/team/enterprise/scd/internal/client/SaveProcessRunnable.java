/*
 * Saves a scan configuration as a ProcessRunnable and keeps the stored result. The constructor
 * captures the client and the configuration to save, and run hands it to the client's SCD service.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class SaveProcessRunnable extends ProcessRunnable {

	/**
	 * Set only by run from the service's return value, not from the input; it stays null until run
	 * finishes without an exception.
	 */
	protected IScanConfiguration savedScanConfiguration;
	final ScdClient scdClient;
	private final IScanConfiguration scanConfiguration;

	SaveProcessRunnable(ScdClient scdClient, IScanConfiguration scanConfiguration) {
		super();
		this.scdClient = scdClient;
		this.scanConfiguration = scanConfiguration;
	}
	
	@Override
	public IOperationReport run(
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// The monitor is not passed to the service, and the null return gives no operation report.
		savedScanConfiguration = scdClient.getScdService().saveScanConfiguration(scanConfiguration);
		return null;
	}
}
