package com.ibm.team.apt.internal.common.util;

/**
 * A condition that an event triggers, which a thread can wait for.
 */
public interface IEventCondition {

	/**
	 * @return whether the event has happened
	 */
	boolean isEventTriggered();

	/**
	 * Waits until the event has happened or the time has passed, whichever comes first.
	 * 
	 * @param timeout the longest wait, in milliseconds
	 */
	void awaitEvent(long timeout) throws InterruptedException;
}
