/*
 * Defers initialize's body until ErrorHandling's around advice calls run, which unpacks monitor,
 * policy and cache name from state indexes 0 to 2 in the order the caller stored them.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.rdb.TransactionalCache;

import org.aspectj.runtime.internal.AroundClosure;

public class TransactionCacheMonitor$AjcClosure3 extends AroundClosure {

	public TransactionCacheMonitor$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		TransactionCacheMonitor.initialize_aroundBody2(
			(TransactionCacheMonitor) state[0],
			(TransactionalCache.Policy) state[1],
			(String) state[2]);
		return null;
	}
}
