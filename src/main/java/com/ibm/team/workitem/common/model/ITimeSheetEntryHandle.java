package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to a time sheet entry.
 */
public interface ITimeSheetEntryHandle extends IAuditableHandle {
}
