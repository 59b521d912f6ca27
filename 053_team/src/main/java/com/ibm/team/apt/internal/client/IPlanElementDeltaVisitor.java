package com.ibm.team.apt.internal.client;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * Use the <code>IPlanElementDelta.accept</code> to visit each
 * node of the delta.
 * 
 * @see IPlanElementDelta
 */
public interface IPlanElementDeltaVisitor extends IJSFunction {
	/**
	 * Called for each delta node reached through IPlanElementDelta.accept.
	 */
	boolean visit(IPlanElementDelta delta);
}
