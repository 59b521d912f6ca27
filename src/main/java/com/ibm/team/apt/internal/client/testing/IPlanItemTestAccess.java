package com.ibm.team.apt.internal.client.testing;

import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * This interface reveals internals, so it should only be exposed for specific test cases
 * 
 */
public interface IPlanItemTestAccess {

    /**
     * Test-only access to the underlying work item and its working copy.
     */
    IWorkItem getWorkItem();

    WorkItemWorkingCopy getWorkingCopy();
}
