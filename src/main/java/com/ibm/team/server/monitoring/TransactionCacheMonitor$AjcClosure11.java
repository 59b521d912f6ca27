/*
 * Wraps doGetManagedMonitor's body for ErrorHandling's around advice; run passes the monitor
 * stored at index 0 and returns its result.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class TransactionCacheMonitor$AjcClosure11 extends AroundClosure {

	public TransactionCacheMonitor$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object r = TransactionCacheMonitor.doGetManagedMonitor_aroundBody10((TransactionCacheMonitor) super.state[0]);
		return r;
	}
}
