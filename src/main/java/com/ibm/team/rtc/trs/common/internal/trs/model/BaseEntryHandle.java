package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.rtc.trs.common.IBaseEntryHandle;

/**
 * The model object '<em><b>Base Entry Handle</b></em>' of the tracked resource set.
 */
public interface BaseEntryHandle extends SimpleItemHandle, IBaseEntryHandle {
}
