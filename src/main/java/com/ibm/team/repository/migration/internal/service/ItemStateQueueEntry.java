/*
 * Holds one item state waiting for new-type migration, pairing a handle built from item and state
 * IDs with the item type, its database ID and a modified date. Entries sort by modified date, then
 * state ID, item ID, current-state flag and type database ID, so a sorted collection yields the
 * oldest states first. equals reuses compareTo, so two entries are equal exactly when they compare
 * as zero.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.util.Date;

/**
 * This class is used to hold an entry to be processed for new item type
 * migration (contains the type, ID, state and modified date)
 */
public class ItemStateQueueEntry implements Comparable<ItemStateQueueEntry> {
    // the modified date
    public Date modified;
    // an ItemHandle for this item
    public IItemHandle handle;
    // the ItemType
    public ItemType type;
    // the type database ID
    public int typeDbId;
    // indicates if the modified date is from the current item state or the predecessor state.
    public boolean isCurrentItemState;

    /**
     * Resolves the ItemType from its database ID and builds the handle from that type, so the type
     * lookup happens before any field is set. For types that are not auditable, the current-state
     * flag is forced to true whatever the caller passes.
     */
    protected ItemStateQueueEntry(int typeDbId, UUID itemId, UUID stateId, Date modified, boolean isCurrentItemState)
                                                                                                                    throws TeamRepositoryException {
        this.type = ItemTypesToDBIDs.INSTANCE.getType(typeDbId);
        this.typeDbId = typeDbId;
        this.handle = type.createItemHandle(itemId, stateId);
        this.isCurrentItemState = type.isAuditable() ? isCurrentItemState : true;
        this.modified = modified;
    }

    public String toString() {
        String typeString = this.type == null ? "null" : this.type.getName();
        String itemIdString = this.handle == null ? "null" : this.handle.getItemId().getUuidValue();
        String stateIdString = this.handle == null ? "null" : this.handle.getStateId().getUuidValue();
        return String.format("%s(id=%s,state=%s,modified=%s,current=%s)", typeString, itemIdString, stateIdString,
                this.modified, this.isCurrentItemState);
    }

    /**
     * Orders by modified date ascending with null dates last, then by state ID and item ID with
     * null handles last. Next, a current state sorts before a predecessor state, and the type
     * database ID breaks the final tie. For example, two entries with the same date and IDs where
     * only the first is current compare as -1.
     */
    public int compareTo(ItemStateQueueEntry o) {
        int c = 0;

        if (this.modified == null) {
            if (o.modified != null) {
                return 1;
            }
        } else if (o.modified == null) {
            return -1;
        } else {
            c = this.modified.compareTo(o.modified);
            if (c != 0) {
                return c;
            }
        }

        if (this.handle == null) {
            if (o.handle != null) {
                return 1;
            }
        } else if (o.handle == null) {
            return -1;
        } else {
            c = this.handle.getStateId().compareTo(o.handle.getStateId());
            if (c != 0) {
                return c;
            }

            c = this.handle.getItemId().compareTo(o.handle.getItemId());
            if (c != 0) {
                return c;
            }
        }

        if (this.isCurrentItemState && !o.isCurrentItemState) {
            return -1;
        }

        if (!this.isCurrentItemState && o.isCurrentItemState) {
            return 1;
        }

        return this.typeDbId - o.typeDbId;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ItemStateQueueEntry) {
            if (this.compareTo((ItemStateQueueEntry) o) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Combines handle, flag, date and type ID with the usual multiply-by-31 scheme; 1231 and 1237
     * are the values Boolean.hashCode returns for true and false.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.handle == null) ? 0 : this.handle.hashCode());
        result = prime * result + (this.isCurrentItemState ? 1231 : 1237);
        result = prime * result + ((this.modified == null) ? 0 : this.modified.hashCode());
        result = prime * result + this.typeDbId;
        return result;
    }
}
