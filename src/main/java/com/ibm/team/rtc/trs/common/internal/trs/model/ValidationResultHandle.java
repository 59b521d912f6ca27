package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.rtc.trs.common.IValidationResultHandle;

/**
 * The model object '<em><b>Validation Result Handle</b></em>' of the tracked resource set.
 */
public interface ValidationResultHandle extends SimpleItemHandle, IValidationResultHandle {
}
