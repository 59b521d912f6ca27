package com.ibm.rqm.planning.common;

/**
 * A handle of a versioned test plan.
 */
public interface IVersionedTestPlanHandle extends IVersionableItemHandle {
}
