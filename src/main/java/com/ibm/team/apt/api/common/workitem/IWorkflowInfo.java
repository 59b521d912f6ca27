package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

/**
 * A programmatic representation of a work item workflow.
 */
public interface IWorkflowInfo extends IUIItem {

    // IUIItem
    /** @jazz-public API */
    String getId();

    /** @jazz-public API */
    IUIItemHandle<IWorkflowState>[] getStates();

    /** @jazz-public API */
    IUIItemHandle<IWorkflowResolution>[] getResolutions();


    /** @jazz-public API */
    IUIItemHandle<IWorkflowAction>[] getActions();

    /** @jazz-public API */
    IUIItemHandle<IWorkflowAction> getStartAction();

}
