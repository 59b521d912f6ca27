/*
 * Pairs an array of work item handles with the number of work items expected. The one-argument
 * constructor records NUMBER_OF_WORKITEMS_UNKNOWN (-1) as the expected count, and the array is
 * stored and returned as given.
 */
package com.ibm.team.build.internal.publishing.workitem;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class WorkItemPublishStatus {
    public static int NUMBER_OF_WORKITEMS_UNKNOWN = -1;
    private IWorkItemHandle[] fWorkItemHandles;
    /**
     * Holds -1, the NUMBER_OF_WORKITEMS_UNKNOWN value, when no expected count was supplied.
     */
    private int fExpectedWorkItemCount;
    
    public WorkItemPublishStatus(IWorkItemHandle[] workItemHandles, int expectedWorkItemsCount) {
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
    
    public int getNumberOfWorkItemsExpected() {
        return fExpectedWorkItemCount;
    }
}
