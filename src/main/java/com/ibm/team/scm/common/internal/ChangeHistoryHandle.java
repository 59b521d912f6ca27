package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle to the change history of a component in a workspace or stream.
 */
public interface ChangeHistoryHandle extends IItemHandle {
}
