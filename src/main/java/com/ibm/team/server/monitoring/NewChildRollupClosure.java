/*
 * Holds the HTTPMonitor and an IActiveHTTPClient in state and returns the rollup the monitor
 * builds for that resource.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IActiveHTTPClient;

import org.aspectj.runtime.internal.AroundClosure;

public class NewChildRollupClosure extends AroundClosure {

	public NewChildRollupClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		return HTTPMonitor.newChildRollupBody((HTTPMonitor) state[0], (IActiveHTTPClient) state[1]);
	}
}
