/*
 * Lets the error handling advice run PoolMonitor's managed-monitor lookup, with the monitor in
 * slot 0, and returns its result.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class PoolMonitor$AjcClosure13 extends AroundClosure {

	public PoolMonitor$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PoolMonitor.doGetManagedMonitor_aroundBody12((PoolMonitor) state[0]);
	}

}
