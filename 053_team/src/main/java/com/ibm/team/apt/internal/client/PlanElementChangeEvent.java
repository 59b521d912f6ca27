/*
 * Carries one plan element delta, fixed at construction and returned unchanged by getDelta.
 */
package com.ibm.team.apt.internal.client;

public class PlanElementChangeEvent implements IPlanElementChangeEvent {

	private IPlanElementDelta fDelta;

	public PlanElementChangeEvent(IPlanElementDelta delta) {
		fDelta = delta;
	}

	public IPlanElementDelta getDelta() {
		return fDelta;
	}

}
