/*
 * Carries a monitor and a statement; run returns the body's lookup result, which is the cached SQL
 * text, or null when the statement has no entry.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class SQLStatementCacheMonitor$AjcClosure9 extends AroundClosure {

	public SQLStatementCacheMonitor$AjcClosure9(java.lang.Object[] state) {
		super(state);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		return SQLStatementCacheMonitor.getSqlBody((SQLStatementCacheMonitor)state[0],(java.sql.Statement)state[1]);
	}
}
