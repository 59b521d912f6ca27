package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * Handle of a stored BaseEntry of the tracked resource set.
 */
public interface IBaseEntryHandle extends IItemHandle {

}
