package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * Handle of a stored ValidationResult of the tracked resource set.
 */
public interface IValidationResultHandle extends IItemHandle {

}
