package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.rtc.trs.common.IChangeLogPatchEntryHandle;

/**
 * The model object '<em><b>Change Log Patch Entry Handle</b></em>' of the tracked resource set.
 */
public interface ChangeLogPatchEntryHandle extends ChangeLogEntryHandle, IChangeLogPatchEntryHandle {
}
