/*
 * Holds the HTTPMonitor in state and runs its body that returns the managed monitor, for
 * ErrorHandling's around advice.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class DoGetManagedMonitorClosure extends AroundClosure {

	public DoGetManagedMonitorClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		return HTTPMonitor.doGetManagedMonitorBody((HTTPMonitor) state[0]);
	}
}
