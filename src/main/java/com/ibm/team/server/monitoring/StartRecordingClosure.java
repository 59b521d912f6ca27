/*
 * Holds the HTTPMonitor, url and header id in state, in that order, and starts recording a
 * resource for them.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class StartRecordingClosure extends AroundClosure {

	public StartRecordingClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		HTTPMonitor.startRecordingAroundBody((HTTPMonitor) state[0], (String) state[1], (String) state[2]);
		return null;
	}
}
