/*
 * Wraps rollup's body for ErrorHandling's around advice; run reads the monitor and the active
 * cache from indexes 0 and 1 of the captured state and returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IActiveCache;

import org.aspectj.runtime.internal.AroundClosure;

public class TransactionCacheMonitor$AjcClosure13 extends AroundClosure {

	public TransactionCacheMonitor$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		TransactionCacheMonitor.rollup_aroundBody12((TransactionCacheMonitor) state[0], (IActiveCache) state[1]);
		return null;
	}
}
