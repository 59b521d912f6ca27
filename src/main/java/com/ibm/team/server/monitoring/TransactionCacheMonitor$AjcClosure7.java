/*
 * Lets ErrorHandling's around advice run getRollup's body; run passes monitor, cache and key from
 * state indexes 0 to 2, leaving the key uncast, and returns the rollup the body yields.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;

import org.aspectj.runtime.internal.AroundClosure;

public class TransactionCacheMonitor$AjcClosure7 extends AroundClosure {

	public TransactionCacheMonitor$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		Object ret = TransactionCacheMonitor.getRollup_aroundBody6(
			(TransactionCacheMonitor) state[0],
			(ITransactionalCache) state[1],
			state[2]);
		return ret;
	}
}
