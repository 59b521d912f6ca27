/*
 * Wraps deletion of one scan request as a process runnable. ScdClient.deleteScanRequest hands it
 * to the process client service, which calls run, and run passes the request to the scan request
 * service.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

class DeleteScanRequestRunnable extends ProcessRunnable {
	
	private final ScdClient client;
	private final IScanRequest scanRequest;
		
	DeleteScanRequestRunnable(ScdClient client, IScanRequest scanRequest) {
		super();
		this.client = client;
		this.scanRequest = scanRequest;
	}
		
	public IOperationReport run(IProgressMonitor monitor)
			throws TeamRepositoryException {
			client.getScanRequestService().deleteScanRequest(scanRequest);
	        // No operation report is produced, so the deleting caller gets nothing back from
	        // execute.
	        return null;
	    }
	}
