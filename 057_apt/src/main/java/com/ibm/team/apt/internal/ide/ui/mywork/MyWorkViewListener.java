package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;

/**
 * Listener for {@link MyWorkView} changes
 */
public interface MyWorkViewListener {

	/**
	 * Will be invoked when the input changed.
	 * 
	 * @param oldPlan
	 * 
	 * @param newPlan
	 *            the new plan, can be null
	 */
	public void inputChanged(ResolvedPersonalPlan oldPlan, ResolvedPersonalPlan newPlan);
}
