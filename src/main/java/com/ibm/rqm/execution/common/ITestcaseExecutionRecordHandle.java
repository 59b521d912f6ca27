package com.ibm.rqm.execution.common;

/**
 * A handle of a testcase execution record.
 */
public interface ITestcaseExecutionRecordHandle extends IExecutionRecordHandle {
}
