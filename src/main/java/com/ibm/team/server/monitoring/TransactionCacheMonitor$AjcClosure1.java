/*
 * Carries the after-returning advice's arguments so ErrorHandling's around advice can run its body
 * later; run ignores its own args and unpacks the captured state in the caller's order (monitor,
 * cache, policy, status source, operation service, cache name), returning null because the body
 * returns nothing.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.rdb.ITransactionStatusSource;
import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;

import org.aspectj.runtime.internal.AroundClosure;

public class TransactionCacheMonitor$AjcClosure1 extends AroundClosure {

	public TransactionCacheMonitor$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		TransactionCacheMonitor.ajc$afterReturning$com_ibm_team_server_monitoring_TransactionCacheMonitor$1$33f5684c_aroundBody0((TransactionCacheMonitor) state[0],
				(ITransactionalCache) state[1], (TransactionalCache.Policy) state[2],
				(ITransactionStatusSource) state[3], (IDistributedOperationService) state[4], (String) state[5]);
		return null;
	}
}
