package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;

/**
 * Represents a state transition that will be written to state history.
 */
public interface IStateTransition extends IUIItem {

    // Hidden Members

    long getTransitionDate();
    /**
     * Links the transition to its work item by numeric id, not by handle.
     */
    int getWorkItemId();

}
