/*
 * Wraps one item state of any model type for ordering in a queue, holding its type, its database
 * type id, an item handle, a current-state flag and a modification date. The constructor resolves
 * the type from its database id and builds the handle from the item and state ids. compareTo
 * defines the ordering, equals delegates to compareTo so that equality matches it, and hashCode
 * mixes the same fields.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.util.Date;

/**
 * Class to support comparisons between instances of differing types of models. Used to reorder a queue of states.
 * Entries are sorted first by the modification-date, then by the state-id and the item-id, then current states
 * before non-current states, and finally by the type database id. Entries without a modification-date or handle
 * sort after those that have one.
 */
public class ItemStateQueueEntry implements Comparable<ItemStateQueueEntry> {

    /**
     * All fields are public and mutable. Changing one while the entry sits in a sorted structure
     * changes its position rules.
     */
    public ItemType type;
    public int typeDbId;
    public IItemHandle handle;
    public boolean isCurrentItemState;
    public Date modified;

    protected ItemStateQueueEntry(int typeDbId, UUID itemId, UUID stateId, Date modified, boolean isCurrentItemState) throws TeamRepositoryException {
        // A type id that ItemTypesToDBIDs cannot map would leave type null, and the
        // createItemHandle call on the next line would then fail.
        type = ItemTypesToDBIDs.INSTANCE.getType(typeDbId);
        this.typeDbId = typeDbId;
        handle = type.createItemHandle(itemId, stateId);
        // Only auditable types keep the given flag. Every other type is always treated as current,
        // so the current-state tie-break never separates non-auditable entries.
        this.isCurrentItemState = type.isAuditable() ? isCurrentItemState : true;
        this.modified = modified;
    }

    @Override
    public String toString() {
        // Null checks allow printing an entry whose public fields were cleared after construction.
        String typeString = type == null ? "null" : type.getName();
        String itemIdString = handle == null ? "null" : handle.getItemId().getUuidValue();
        String stateIdString = handle == null ? "null" : handle.getStateId().getUuidValue();
        return String.format("%s(id=%s,state=%s,modified=%s,current=%s)", typeString, itemIdString, stateIdString, modified,
                isCurrentItemState);
    }

    @Override
    public int compareTo(ItemStateQueueEntry o) {
        int c = 0;
        if (modified == null) {
            if (o.modified != null) {
                return 1;
            }
        }
        else {
            if (o.modified == null) {
                return -1;
            }
            // Dates compare in ascending order, so the earliest modification comes first.
            c = modified.compareTo(o.modified);
            if (c != 0) {
                return c;
            }
        }
        if (handle == null) {
            if (o.handle != null) {
                return 1;
            }
        }
        else {
            if (o.handle == null) {
                return -1;
            }
            // State ids are compared before item ids, so two states of different items with the
            // same date are ordered by state id first.
            c = handle.getStateId().compareTo(o.handle.getStateId());
            if (c != 0) {
                return c;
            }
            c = handle.getItemId().compareTo(o.handle.getItemId());
            if (c != 0) {
                return c;
            }
        }
        // For example, with equal date, state id and item id, a current entry sorts before a
        // non-current one.
        if (isCurrentItemState && !o.isCurrentItemState) {
            return -1;
        }
        if (!isCurrentItemState && o.isCurrentItemState) {
            return 1;
        }
        // The last tie-break orders by ascending type id. A result of 0 here means the entries are
        // equal.
        return typeDbId - o.typeDbId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ItemStateQueueEntry) {
            // Equality follows compareTo, so two entries with equal date, ids, flag and type id
            // are equal even if their handle objects differ.
            if (compareTo((ItemStateQueueEntry) o) == 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses handle.hashCode, while equals compares only the state and item ids through
        // compareTo.
        result = prime * result + ((handle == null) ? 0 : handle.hashCode());
        result = prime * result + (isCurrentItemState ? 1231 : 1237);
        result = prime * result + ((modified == null) ? 0 : modified.hashCode());
        result = prime * result + typeDbId;
        return result;
    }
}
