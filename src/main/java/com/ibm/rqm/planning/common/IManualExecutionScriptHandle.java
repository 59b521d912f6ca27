package com.ibm.rqm.planning.common;

/**
 * A handle of a manual execution script.
 */
public interface IManualExecutionScriptHandle extends IExecutionScriptHandle {
}
