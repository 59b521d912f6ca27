/*
 * Lets ErrorHandling's around advice run getFieldValue's body, passing the target object uncast
 * and returning whatever field value, possibly null, the body reads.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class TransactionCacheMonitor$AjcClosure9 extends AroundClosure {

	public TransactionCacheMonitor$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return TransactionCacheMonitor.getFieldValue_aroundBody8(
			(TransactionCacheMonitor) state[0],
			state[1],
			(String) state[2]);
	}
}
