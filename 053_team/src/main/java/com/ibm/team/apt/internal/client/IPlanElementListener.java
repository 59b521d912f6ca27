package com.ibm.team.apt.internal.client;

/**
 * Listener notified of changes to plan elements.
 * 
 * @see IPlanElementChangeEvent
 */
public interface IPlanElementListener {
	/**
	 * Receives each change event; the event's delta holds the affected elements.
	 */
	void planElementChanged(IPlanElementChangeEvent event);
}
