package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * Handle of a stored ValidationEntry of the tracked resource set.
 */
public interface IValidationEntryHandle extends IItemHandle {

}
