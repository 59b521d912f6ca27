package com.ibm.rqm.planning.common;

/**
 * A handle of a versioned execution script.
 */
public interface IVersionedExecutionScriptHandle extends IVersionableItemHandle {
}
