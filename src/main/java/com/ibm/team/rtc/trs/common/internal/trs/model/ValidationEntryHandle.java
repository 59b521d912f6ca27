package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.rtc.trs.common.IValidationEntryHandle;

/**
 * The model object '<em><b>Validation Entry Handle</b></em>' of the tracked resource set.
 */
public interface ValidationEntryHandle extends SimpleItemHandle, IValidationEntryHandle {
}
