/*
 * Submits a scan request as a ProcessRunnable and keeps what the request service hands back. The
 * constructor captures the client and the request, and run sends it through the client's scan
 * request service.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class RequestProcessRunnable extends ProcessRunnable {

	/**
	 * Stays null until run completes without an exception; callers read it afterwards to get the
	 * request the service returned.
	 */
	protected IScanRequest resultScanRequest;
	final ScdClient scdClient;
	private final IScanRequest scanRequest;

	RequestProcessRunnable(ScdClient scdClient, IScanRequest scanRequest) {
		super();
		this.scdClient = scdClient;
		this.scanRequest = scanRequest;
	}
	
	@Override
	public IOperationReport run(
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		resultScanRequest = scdClient.getScanRequestService().requestScan(scanRequest);
		return null;
	}
}
