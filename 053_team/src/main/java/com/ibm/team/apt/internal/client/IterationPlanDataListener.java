package com.ibm.team.apt.internal.client;

/**
 * Subclasses override only the events they need. The defaults ignore both events.
 */
public abstract class IterationPlanDataListener {

	public void iterationPlanResolved(ResolvedIterationPlan plan) {
		// The default implementation does nothing
	}

	public void dirtyStateChanged(boolean oldValue, boolean newValue) {
		// The default implementation does nothing
	}

}
