package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a test suite execution record.
 */
public interface ITestSuiteExecutionRecordHandle extends IItemHandle {
}
