/*
 * Callback that receives a batch of plan element deltas in one call.
 */
package com.ibm.team.apt.api.client;

public interface IPlanModelListener {

	void onChanges(IPlanElementDelta[] delta);
	
}
