/*
 * Carries the monitor, a statement and its SQL text; run ignores its own arguments, passes the
 * captured values to the execute-statement body and returns null.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class SQLStatementCacheMonitor$AjcClosure7 extends AroundClosure {

	public SQLStatementCacheMonitor$AjcClosure7(java.lang.Object[] state) {
		super(state);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		SQLStatementCacheMonitor.onExecuteStatementBody((SQLStatementCacheMonitor)state[0],(java.sql.Statement)state[1],(java.lang.String)state[2]);
	return null;}
}
