package com.ibm.team.rtc.trs.common;

/**
 * Handle of a stored change log entry that carries a patch.
 */
public interface IChangeLogPatchEntryHandle extends IChangeLogEntryHandle {

}
