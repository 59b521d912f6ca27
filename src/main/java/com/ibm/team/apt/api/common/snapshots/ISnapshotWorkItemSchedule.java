/*
 * Read-only view of a work item's schedule as recorded in a named snapshot of a plan, giving start
 * and end instants, a time range type and the plan it came from.
 */
package com.ibm.team.apt.api.common.snapshots;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;

public interface ISnapshotWorkItemSchedule extends IUIItem {
    // Public API Members.
    IInstant getStartDate();
    IInstant getEndDate();
    int getTimeRangeType();
    String getSnapshotName();
    IUIItemHandle<IPlanRecord> getPlanHandle();
    String getPlanName();
    boolean isFoundInMultiple();
}
