/*
 * Carries only the monitor in its state array; when run it ignores the passed arguments and
 * returns the managed monitor that the body looks up.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class SQLStatementCacheMonitor$AjcClosure11 extends AroundClosure {

	public SQLStatementCacheMonitor$AjcClosure11(java.lang.Object[] state) {
		super(state);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		return SQLStatementCacheMonitor.doGetManagedMonitorBody((SQLStatementCacheMonitor)state[0]);
	}
}
