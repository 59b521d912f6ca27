package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of a testcase execution record.
 */
public interface ITestcaseExecutionRecordHandle extends IAuditableHandle {
}
