/*
 * Lets ErrorHandling's around advice run getField's body; run unpacks monitor, class and field
 * name from the captured state and returns the Field found, or null.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class TransactionCacheMonitor$AjcClosure5 extends AroundClosure {

	public TransactionCacheMonitor$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state; 
		Object ret = TransactionCacheMonitor.getField_aroundBody4(
			(TransactionCacheMonitor) state[0],
			(Class) state[1],
			(String) state[2]);
		return ret;
	}
}
