package com.ibm.team.apt.internal.common.util;

/**
 * An event condition that is triggered by a call of {@link #setEventTriggered()}; once triggered,
 * it stays so.
 */
public class SimpleEventCondition implements IEventCondition {

	private boolean fTriggered;

	/**
	 * Triggers the condition and wakes the threads that wait for it.
	 */
	public synchronized void setEventTriggered() {
		fTriggered = true;
		notifyAll();
	}

	public synchronized boolean isEventTriggered() {
		return fTriggered;
	}

	public synchronized void awaitEvent(long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		long left = timeout;
		while (!fTriggered && left > 0) {
			wait(left);
			left = end - System.currentTimeMillis();
		}
	}
}
