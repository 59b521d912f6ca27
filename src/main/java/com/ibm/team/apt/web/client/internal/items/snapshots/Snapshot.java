/*
 * Builds a lookup of snapshot work items, keyed by item id, from a snapshot list DTO once at
 * construction. After that it only answers lookups by id.
 */
package com.ibm.team.apt.web.client.internal.items.snapshots;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.snapshots.ISnapshotWorkItem;
import com.ibm.team.apt.web.client.internal.dto.SnapshotTypeListDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotTypeWorkItemDTO;

/**
 * A snapshot holding work items, keyed by their item id.
 */
public class Snapshot extends DojoObject {

    /**
     * Filled only in the constructor; its keys are the DTO item ids.
     */
    private JSMap<ISnapshotWorkItem> fSnapshotWorkItemsMap;

    public Snapshot(SnapshotTypeListDTO snapshotListDTO) {
        super();
        fSnapshotWorkItemsMap = new JSMap<ISnapshotWorkItem>();
        // A null work item array yields an empty snapshot rather than failing.
        if (snapshotListDTO.workItems != null) {
            for (SnapshotTypeWorkItemDTO snapshotTypeWorkItem : snapshotListDTO.workItems) {
                addSnapshotWorkItem(snapshotTypeWorkItem);
            }
        }
    }

    private void addSnapshotWorkItem(SnapshotTypeWorkItemDTO snapshotTypeWorkItemDTO) {
        // Wrapping defers date parsing to the SnapshotWorkItem getters.
        ISnapshotWorkItem planSnapshotWorkItem = new SnapshotWorkItem(snapshotTypeWorkItemDTO);
        String key = snapshotTypeWorkItemDTO.itemId;
        fSnapshotWorkItemsMap.put(key, planSnapshotWorkItem);
    }

    /**
     * Expects the same item id strings used as keys at construction.
     */
    public ISnapshotWorkItem getSnapshotWorkItem(String itemId) {
        return fSnapshotWorkItemsMap.get(itemId);
    }
}
