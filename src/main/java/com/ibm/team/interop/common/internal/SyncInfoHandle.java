/*
 * Handle type for SyncInfo, based on the simple-item handle, with no public interface of its own.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface SyncInfoHandle extends SimpleItemHandle {

}
