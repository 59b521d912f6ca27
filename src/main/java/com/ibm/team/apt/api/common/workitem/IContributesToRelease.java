package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;

/**
 * Represents releases that use work items in the plan as work items.
 */
public interface IContributesToRelease extends IUIItem {

    // Hidden Members

    long getEarliestContributesToEndDate();
    /**
     * Unlike other dates in this package, the end date above is a plain long, not an IInstant.
     */
    int getWorkItemId();
}
