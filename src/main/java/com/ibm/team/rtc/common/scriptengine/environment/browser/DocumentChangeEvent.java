/*
 * Carries the root NodeDelta of one compound change to document listeners.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

public class DocumentChangeEvent {
	private final NodeDelta fRootDelta;
	public DocumentChangeEvent(NodeDelta rootDelta) {
		fRootDelta = rootDelta;
	}
	
	public NodeDelta getDelta() {
		return fRootDelta;
	}
}
