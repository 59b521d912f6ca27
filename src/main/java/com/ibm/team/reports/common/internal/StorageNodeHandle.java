/*
 * Joins the repository item-handle type with the public storage-node handle interface.
 */
package com.ibm.team.reports.common.internal;

public interface StorageNodeHandle extends com.ibm.team.repository.common.model.SimpleItemHandle,
        com.ibm.team.reports.common.IStorageNodeHandle {
}
