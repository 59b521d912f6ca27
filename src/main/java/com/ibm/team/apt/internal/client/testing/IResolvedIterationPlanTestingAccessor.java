package com.ibm.team.apt.internal.client.testing;

/**
 * An interface for an optional testing accessor.
 */
public interface IResolvedIterationPlanTestingAccessor {
	// no methods required so far
}
