package com.ibm.rqm.planning.common;

/**
 * A handle of a versioned test suite.
 */
public interface IVersionedTestSuiteHandle extends IVersionableItemHandle {
}
