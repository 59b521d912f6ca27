package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.rtc.trs.common.IChangeLogEntryHandle;

/**
 * The model object '<em><b>Change Log Entry Handle</b></em>' of the tracked resource set.
 */
public interface ChangeLogEntryHandle extends SimpleItemHandle, IChangeLogEntryHandle {
}
