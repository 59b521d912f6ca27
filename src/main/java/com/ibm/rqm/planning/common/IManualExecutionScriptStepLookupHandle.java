package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of a step lookup of a manual test script.
 */
public interface IManualExecutionScriptStepLookupHandle extends IAuditableHandle {
}
