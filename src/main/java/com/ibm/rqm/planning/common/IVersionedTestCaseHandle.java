package com.ibm.rqm.planning.common;

/**
 * A handle of a versioned test case.
 */
public interface IVersionedTestCaseHandle extends IVersionableItemHandle {
}
