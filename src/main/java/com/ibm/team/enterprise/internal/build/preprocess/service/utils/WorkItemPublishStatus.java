/*
 * Pairs the work item handles found on an incoming change set with how many work items were
 * expected, using -1 when that count is unknown.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Class used to hold necessary information of work items found on an incoming change set.
 * 
 */
public class WorkItemPublishStatus {

	public static int NUMBER_OF_WORKITEMS_UNKNOWN = -1;

	private IWorkItemHandle[] fWorkItemHandles;
	private int fExpectedWorkItemCount;

	public WorkItemPublishStatus(IWorkItemHandle[] workItemHandles, int expectedWorkItemsCount) {
	    // The array is kept by reference, not copied, so later changes by the caller show through
	    // getWorkItemHandles.
	    fWorkItemHandles = workItemHandles;
	    fExpectedWorkItemCount = expectedWorkItemsCount; 
	}

	public WorkItemPublishStatus(IWorkItemHandle[] workItemHandles) {
	    fWorkItemHandles = workItemHandles;
	    fExpectedWorkItemCount = NUMBER_OF_WORKITEMS_UNKNOWN;
	}

	public IWorkItemHandle[] getWorkItemHandles() {
	    return fWorkItemHandles;
	    
	}

	/**
	 * Returns NUMBER_OF_WORKITEMS_UNKNOWN (-1) when the one-argument constructor was used.
	 */
	public int getNumberOfWorkItemsExpected() {
	    return fExpectedWorkItemCount;
	}
}
