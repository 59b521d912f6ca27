/*
 * One-shot flag a script can block on: await runs queued work through the execution manager until
 * trigger is called or the timeout passes (30000 ms by default). The flag is never reset, so once
 * it is triggered every later await returns at once.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

public class EventLockImplementation {

	private boolean fTriggered;
	private final ScriptExecutionManager fExecutionManager;

	public EventLockImplementation(ScriptExecutionManager executionManager) {
		fExecutionManager = executionManager;
	}
	
	public void await() {
		if (!fTriggered) {
			fExecutionManager.await(this, 30000);
		}
	}
	
	public void awaitWithTimeout(int timeout) {
		if (!fTriggered) {
			fExecutionManager.await(this, timeout);
		}
	}
	
	public void trigger() {
		fTriggered = true;
	}
	
	public boolean isTriggered() {
		return fTriggered;
	}

}
