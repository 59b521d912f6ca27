/*
 * Process runnable that archives one process item by delegating to
 * ProcessClientService.doArchiveProcessItem and returning the operation report from the response.
 * Equality and hash code depend only on the item id, so two runnables for the same item are equal.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ArchiveProcessItemRunnable extends ProcessRunnable {

	protected final IProcessItem fProcessItem;

	private final ProcessClientService fProcessClient;

	public ArchiveProcessItemRunnable(IProcessItem processItem,
			ProcessClientService processClient) {
		fProcessItem = processItem;
		fProcessClient = processClient;
	}

	public IOperationReport run(IProgressMonitor monitor)
			throws TeamRepositoryException {
		IObjectsResponse response = fProcessClient.doArchiveProcessItem(
				fProcessItem, monitor);
		return response.getOperationReport();
	}

	/**
	 * Equal when both runnables target the same item id; the client service is ignored in the
	 * comparison.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ArchiveProcessItemRunnable) {
			return ((ArchiveProcessItemRunnable) obj).fProcessItem
					.sameItemId(fProcessItem);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return fProcessItem.getItemId().hashCode();
	}
}
