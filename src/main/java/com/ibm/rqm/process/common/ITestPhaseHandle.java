package com.ibm.rqm.process.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of a test phase.
 */
public interface ITestPhaseHandle extends IAuditableHandle {
}
