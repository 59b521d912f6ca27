package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class WorkItemChangeMultiStatus extends MultiStatus implements IBulkEditStatus {

	public WorkItemChangeMultiStatus(String pluginId, int code,	IStatus[] newChildren, String message, Throwable exception) {
		super(pluginId, code, newChildren, message, exception);
	}

	public WorkItemChangeMultiStatus(String pluginId, int code, String message, Throwable exception) {
		super(pluginId, code, message, exception);
	}

	// Makes statistics and alters the message to contain the failed/total count
	public String getMessage() {
		
		// Get the total number of statuses
		HashMap<Integer, Integer> statistics = getStatistics(this, new HashMap<Integer, Integer>());
		int totalCount = 0;
		for (Map.Entry<Integer, Integer> entry : statistics.entrySet())
			totalCount += entry.getValue();
		
		// Get the successful number of statuses
		Integer value = statistics.get(IStatus.OK);
		// If there are no OK leaves, the OK count is 0.
		int okCount = value != null ? value : 0;
		
		return NLS.bind(Messages.WorkItemChangeMultiStatus_MULTI_STATUS_MESSAGE_FORMAT, super.getMessage(), new Object[] { totalCount - okCount, totalCount });
	}
	
	// Return a map, whose key is the severity, and the value is the count of statuses with the specified severity
	private HashMap<Integer, Integer> getStatistics(IStatus status, HashMap<Integer, Integer> stats) {
		// Multi-status nodes are not counted themselves, so a multi-status with no children adds
		// nothing to the total.
		if (status.isMultiStatus()) 
			for (IStatus st: status.getChildren())
				getStatistics(st, stats);
		else {
			Integer value = stats.get(status.getSeverity());
			stats.put(status.getSeverity(), (value == null ? 1 : value + 1));
		}
		return stats;
	}
}
