/*
 * Makes a fixed number of threads meet at named steps in order; the last thread to join a step
 * advances to the next step and wakes the rest.
 */
package com.ibm.team.repository.client.tests.util;

import junit.framework.Assert;

public class Barrier {
	public static class BarrierTimeoutException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	private int capacity;
	private int timeout;
	private int arrived;
	private int stepIndex = 0;
	private String[] steps;
	
	public Barrier(int capacity, String[] steps, int timeout) {
		this.capacity = capacity;
		this.timeout = timeout;
		this.steps = steps;
	}
	
	public synchronized void invalidate() {
		stepIndex = -1;
		notifyAll();
	}
	
	public synchronized void join(String step) throws BarrierTimeoutException, InterruptedException {
		Assert.assertEquals("wrong step", currentStep(), step);
		arrived += 1;
		if (arrived < capacity) {
	        wait((long)timeout);
	        // After the last arrival, arrived is reset to 0 but the step has moved, so only an
	        // unchanged step marks a timeout; invalidate also changes the step, letting waiters
	        // return.
	        if (arrived < capacity && step == currentStep())
	        	throw new BarrierTimeoutException();
		}
		else {
			stepIndex += 1;
			arrived = 0;
			notifyAll();
		}
	}
	
	private String currentStep() {
		return (stepIndex >= 0 && stepIndex < steps.length) ? steps[stepIndex] : "<INVALID>";
	}
}
