package com.ibm.team.workitem.client;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

/**
 * Finds the workflow of a work item through the work item client of the work item's repository.
 */
public class WorkflowUtilities {

	private WorkflowUtilities() {
	}

	/**
	 * @return the workflow of the work item's type
	 */
	public static IWorkflowInfo findWorkflowInfo(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		return getClient(workItem).findWorkflowInfo(workItem, monitor);
	}

	/**
	 * @return the workflow of the work item's type from the client's cache, or null when it is not
	 *         cached
	 */
	public static IWorkflowInfo findCachedWorkflowInfo(IWorkItem workItem) {
		return getClient(workItem).findCachedWorkflowInfo(workItem);
	}

	private static IWorkItemClient getClient(IWorkItem workItem) {
		return (IWorkItemClient) ClientUtils.getClientLibrary(workItem, IWorkItemClient.class);
	}
}
