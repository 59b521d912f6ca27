package com.ibm.rqm.history.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a TRS change event.
 */
public interface ITrsChangeEventHandle extends IItemHandle {
}
