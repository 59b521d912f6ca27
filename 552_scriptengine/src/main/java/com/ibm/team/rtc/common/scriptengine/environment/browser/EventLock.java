/*
 * A one-shot flag that script code waits on: once trigger sets it, await returns at once,
 * otherwise the execution manager waits on this lock.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

public class EventLock {

	private final ScriptExecutionManager fExecutionManager;
	/**
	 * Set only by trigger and never cleared, so every later await returns immediately.
	 */
	private boolean fTriggered;

	public EventLock(ScriptExecutionManager executionManager) {
		fExecutionManager = executionManager;
	}
	
	public void await() {
		if (fTriggered) {
			return;
		}
		
		fExecutionManager.await(this, 30000);
	}
	
	
	public void awaitWithTimeout(int timeout) {
		if (fTriggered) {
			return;
		}
		
		fExecutionManager.await(this, timeout);
	}
	
	public void trigger() {
		fTriggered = true;
	}
	
	public boolean isTriggered() {
		return fTriggered;
	}
}
