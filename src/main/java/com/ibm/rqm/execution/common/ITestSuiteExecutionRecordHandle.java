package com.ibm.rqm.execution.common;

/**
 * A handle of a test suite execution record.
 */
public interface ITestSuiteExecutionRecordHandle extends IExecutionRecordHandle {
}
