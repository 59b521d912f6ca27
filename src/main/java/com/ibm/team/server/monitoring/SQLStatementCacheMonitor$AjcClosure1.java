/*
 * Carries a monitor and a statement in its state array, and when run passes them to the
 * close-statement body, ignoring run's own arguments and returning null.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class SQLStatementCacheMonitor$AjcClosure1 extends AroundClosure {

	public SQLStatementCacheMonitor$AjcClosure1(java.lang.Object[] state) {
		super(state);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		SQLStatementCacheMonitor.onCloseStatementBody((SQLStatementCacheMonitor)state[0],(java.sql.Statement)state[1]);
	return null;}
}
