package com.ibm.team.apt.internal.client;

/**
 * Event describing a change to plan elements.
 * 
 * @see IPlanElementDelta
 */
public interface IPlanElementChangeEvent {
	/**
	 * The root of the delta tree; walk getChildren or use accept.
	 */
	IPlanElementDelta getDelta();
}
