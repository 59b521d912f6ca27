package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of a test case.
 */
public interface ITestCaseHandle extends IAuditableHandle {
}
