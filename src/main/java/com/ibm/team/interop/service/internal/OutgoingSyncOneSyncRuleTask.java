/*
 * Runs after the outermost transaction commits and starts an outgoing synchronization for the one
 * sync rule passed as the first data element. If the transaction fails, the task does nothing.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

import org.eclipse.emf.ecore.EObject;

public class OutgoingSyncOneSyncRuleTask extends AbstractPostOutermostTransactionTask {

	static final String TASK_ID = "OutgoingSyncOneSyncRuleTask";

	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	public void transactionFailed(EObject[] data) {
	}

	@Override
	public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
		// Only data[0] is read. A null or empty array, or a first element that is not a sync rule
		// handle, is rejected before the service is looked up.
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException("data argument must not be null or empty");
		}
		if (!(data[0] instanceof ISyncRuleHandle)) {
			throw new IllegalArgumentException("data parameter must be of type ISyncRuleHandle");
		}
		ISyncRuleHandle syncRuleHandle = (ISyncRuleHandle)data[0];
		interopService().synchronizeOutgoingAllSyncRule(syncRuleHandle);
	}

	private IInternalInteropService interopService() {
		return (IInternalInteropService)getService(IInternalInteropService.class);
	}
}
