/*
 * Callback told when a plan check reports a change of its running state.
 */
package com.ibm.team.apt.internal.client.planchecker;

public interface IPlanCheckListener {

	public void stateChange(PlanCheck check, PlanCheck.State state);
}
