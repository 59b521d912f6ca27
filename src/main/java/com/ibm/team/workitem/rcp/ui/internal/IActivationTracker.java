package com.ibm.team.workitem.rcp.ui.internal;

/**
 * Provides a way for a subject to communicate whether it is active with another
 * entity.
 * 
 */
public interface IActivationTracker {
	/**
	 * Returns whether the entity is active
	 * 
	 * @return the activation state
	 */
	public boolean isActive();
}
