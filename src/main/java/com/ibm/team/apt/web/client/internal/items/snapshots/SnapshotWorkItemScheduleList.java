/*
 * Indexes snapshot work item schedules by work item item id for lookup. The constructor wraps each
 * transfer object in a SnapshotWorkItemSchedule through addSnapshotWorkItem and stores it under
 * that id. After construction this class only reads the map, either one item at a time or as a
 * whole.
 */
package com.ibm.team.apt.web.client.internal.items.snapshots;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.snapshots.ISnapshotWorkItemSchedule;
import com.ibm.team.apt.web.client.internal.dto.SnapshotWorkItemScheduleDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotWorkItemScheduleListDTO;

public class SnapshotWorkItemScheduleList extends DojoObject {

    // Key is the work item's item ID, value is its ISnapshotWorkItemSchedule object
    private JSMap<ISnapshotWorkItemSchedule> fSnapshotWorkItemsMap;

    /**
     * @param workItemScheduleListDTO
     */
    public SnapshotWorkItemScheduleList(SnapshotWorkItemScheduleListDTO workItemScheduleListDTO) {
        this.fSnapshotWorkItemsMap = new JSMap<ISnapshotWorkItemSchedule>();

        // A null workItems list leaves the map empty instead of failing in the loop.
        if (workItemScheduleListDTO.workItems != null) {
            for (SnapshotWorkItemScheduleDTO snapshotTypeWorkItem : workItemScheduleListDTO.workItems) {
                addSnapshotWorkItem(snapshotTypeWorkItem);
            }
        }
    }

    /**
     * Add a snapshot work item schedule
     *
     * @param workItemScheduleDTO
     */
    private void addSnapshotWorkItem(SnapshotWorkItemScheduleDTO workItemScheduleDTO) {
        ISnapshotWorkItemSchedule planSnapshotWorkItem = new SnapshotWorkItemSchedule(workItemScheduleDTO);
        // Keys come from the transfer object's itemId, so when two entries share an id only the
        // later one is kept.
        String key = workItemScheduleDTO.itemId;
        fSnapshotWorkItemsMap.put(key, planSnapshotWorkItem);
    }

    /**
     * Returns ISnapshotWorkItemSchedule value.
     *
     * @return ISnapshotWorkItemSchedule object
     */
    public ISnapshotWorkItemSchedule getSnapshotWorkItem(String itemId) {
        return fSnapshotWorkItemsMap.get(itemId);
    }

    /**
     * Returns JSMap<ISnapshotWorkItemSchedule>
     *
     * @return SnapshotWorkItemsMap object
     */
    public JSMap<ISnapshotWorkItemSchedule> getSnapshotWorkItemsMap() {
        // The caller gets the internal map itself, so edits made through it change what
        // getSnapshotWorkItem returns.
        return fSnapshotWorkItemsMap;
    }
}
