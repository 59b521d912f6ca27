/*
 * Listener with attribute dependencies, given one element's changes and a delta builder.
 */
package com.ibm.team.apt.api.client;

public interface IPlanningAttributeListener extends IPlanningAttributeDependent {

	void onChange(IPlanModelDeltaBuilder delta, IPlanElementDelta changes);
	
}
