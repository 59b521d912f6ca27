/*
 * Presents one work item's schedule as recorded in a plan snapshot, reading every value from the
 * wrapped transfer object. Dates arrive as strings and become instants only when asked for, and
 * the plan reference becomes a handle the same way, so this class caches nothing and each call
 * reflects the current source.
 */
package com.ibm.team.apt.web.client.internal.items.snapshots;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.snapshots.ISnapshotWorkItemSchedule;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.web.client.internal.dto.SnapshotWorkItemScheduleDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class SnapshotWorkItemSchedule extends UIItem<SnapshotWorkItemScheduleDTO> implements ISnapshotWorkItemSchedule {

    public SnapshotWorkItemSchedule(SnapshotWorkItemScheduleDTO workItemScheduleDTO) {
        super(workItemScheduleDTO);
    }

    /**
     * Parses scheduledStart again on every call; a missing start yields null rather than an
     * instant, so callers must handle null for an unscheduled item.
     */
    @Override
    public IInstant getStartDate() {
        IInstant startDateTime = null;

        if (fSource.scheduledStart != null) {
            startDateTime = Instant.fromString(fSource.scheduledStart);
        }

        return startDateTime;
    }

    @Override
    public IInstant getEndDate() {
        IInstant endDateTime = null;

        // A missing scheduledEnd follows the same rule and yields null.
        if (fSource.scheduledEnd != null) {
            endDateTime = Instant.fromString(fSource.scheduledEnd);
        }

        return endDateTime;
    }

    @Override
    public int getTimeRangeType() {
        return fSource.timeRangeType;
    }

    public String getSnapshotName() {
        return fSource.snapshotName;
    }

    @Override
    public IUIItemHandle<IPlanRecord> getPlanHandle() {
        return UIItemHandle.fromHandle(fSource.planHandle);
    }

    @Override
    public String getPlanName() {
        return fSource.planName;
    }

    public boolean isFoundInMultiple() {
        return fSource.foundInMultiple;
    }
}
