/*
 * Wraps bulk deletion of scan requests as a process runnable that ScdClient.deleteScanRequests
 * gives to the process client service. Run turns the stored raw list into an IScanRequestHandle
 * array and deletes them all in one scan request service call.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class DeleteScanRequestsRunnable extends ProcessRunnable {
	
	private final ScdClient client;
	private final List handles;
		
	DeleteScanRequestsRunnable(ScdClient client, List handles) {
		super();
		this.client = client;
		this.handles = handles;
	}
		
	public IOperationReport run(IProgressMonitor monitor)
			throws TeamRepositoryException {
			// toArray with a typed empty array yields the handle array type; an element that is
			// not an IScanRequestHandle raises ArrayStoreException here.
			client.getScanRequestService().deleteScanRequests(
			       (IScanRequestHandle[]) handles.toArray(new IScanRequestHandle[0]));
	        return null;
	    }
	}
