/*
 * Adapts a snapshot work item DTO to ISnapshotWorkItem, turning its scheduled start and end
 * strings into instants when asked.
 */
package com.ibm.team.apt.web.client.internal.items.snapshots;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.snapshots.ISnapshotWorkItem;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.web.client.internal.dto.SnapshotTypeWorkItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class SnapshotWorkItem extends UIItem<SnapshotTypeWorkItemDTO> implements ISnapshotWorkItem {

    public SnapshotWorkItem(SnapshotTypeWorkItemDTO snapshotTypeWorkItemDTO) {
        super(snapshotTypeWorkItemDTO);
    }

    public IInstant getStartDate() {
        // A missing scheduledStart returns null without calling Instant.fromString. The string is
        // parsed again on every call, and nothing is cached.
        IInstant startDateTime = null;
        if (fSource.scheduledStart != null) {
            startDateTime = Instant.fromString(fSource.scheduledStart);
        }
        return startDateTime;

    }

    public IInstant getEndDate() {
        // Same rule as the start date, applied to scheduledEnd.
        IInstant endDateTime = null;
        if (fSource.scheduledEnd != null) {
            endDateTime = Instant.fromString(fSource.scheduledEnd);
        }
        return endDateTime;

    }
}
