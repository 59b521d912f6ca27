package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * Handle of a stored ChangeLogEntry of the tracked resource set.
 */
public interface IChangeLogEntryHandle extends IItemHandle {

}
