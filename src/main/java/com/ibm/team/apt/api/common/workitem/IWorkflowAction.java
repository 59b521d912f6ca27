package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

/**
 * A programmatic representation of a work flow action.
 */
public interface IWorkflowAction extends IUIItem {

    // Publisher API Members

    /** @jazz-public API */
    String getId();

    /** @jazz-public API */
    IUIItemHandle<IWorkflowState>[] getStartStates();

    /** @jazz-public API */
    IUIItemHandle<IWorkflowState> getEndState();

    /** @jazz-public API */
    IUIItemHandle<IWorkflowResolution>[] getResolutions();

}
