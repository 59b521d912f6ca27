/*
 * Copies identity and state bookkeeping fields from an item of the old type onto a new-type item,
 * so the new item stands for the same state. Each overload marks the target as a working copy and
 * sets its requested state ID and modified date to the source's values. The Auditable overload
 * also copies the merge predecessor and, optionally, the predecessor.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.SimpleItem;

public class NewTypeMigrationServiceUtils {

    /**
     * Copies state fields from the old item to the new item.
     * @param oldItem
     * @param newItem
     */
    public static void copyStateFields(Auditable oldItem, Auditable newItem, boolean includePredecessor) {
        newItem.setWorkingCopy(true);
        newItem.setItemId(oldItem.getItemId());
        newItem.setStateId(oldItem.getStateId());
        newItem.setContextId(oldItem.getContextId());
        newItem.setModified(oldItem.getModified());
        newItem.setModifiedBy(oldItem.getModifiedBy());
        newItem.setMergePredecessor(oldItem.getMergePredecessor());
        // Without includePredecessor both predecessor links are cleared, so the new item carries
        // no link to an earlier state. With it, the working-copy predecessor is also set from the
        // source's predecessor.
        if (includePredecessor) {
            newItem.setPredecessor(oldItem.getPredecessor());
            newItem.setWorkingCopyPredecessor(oldItem.getPredecessor());
        } else {
            newItem.setPredecessor(null);
            newItem.setWorkingCopyPredecessor(null);
        }
        newItem.setRequestedStateId(oldItem.getStateId());
        newItem.setRequestedModified(oldItem.getModified());
    }

    public static void copyStateFields(SimpleItem oldItem, SimpleItem newItem) {
        newItem.setWorkingCopy(true);
        newItem.setItemId(oldItem.getItemId());
        newItem.setStateId(oldItem.getStateId());
        newItem.setContextId(oldItem.getContextId());
        newItem.setModified(oldItem.getModified());
        newItem.setModifiedBy(oldItem.getModifiedBy());
        // The simple-item overload has no predecessor fields to copy.
        newItem.setRequestedStateId(oldItem.getStateId());
        newItem.setRequestedModified(oldItem.getModified());
    }
}
