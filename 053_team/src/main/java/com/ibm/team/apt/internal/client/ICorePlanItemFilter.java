/*
 * Decides which plan items count as core items, both now and before a work item change event. It
 * also lists reasons why a work item is not relevant and adopts a work item.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICorePlanItemFilter {
	boolean isCoreItem(PlanItem planItem);
	
	boolean wasCoreItem(PlanItem planItem, WorkItemChangeEvent event);
	
	List<String> getUnrelevantWorkItemReasons(PlanItem planItem, IProgressMonitor monitor);

	void adopt(IWorkItem workItem);
}
