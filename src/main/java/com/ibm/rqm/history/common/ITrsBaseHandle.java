package com.ibm.rqm.history.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a TRS base.
 */
public interface ITrsBaseHandle extends IItemHandle {
}
