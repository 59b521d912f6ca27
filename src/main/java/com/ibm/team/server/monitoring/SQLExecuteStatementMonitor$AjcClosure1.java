/*
 * Wraps the before-execute monitoring body as a closure. run ignores its argument, reads the
 * monitor and Statement from the constructor's state array, and calls beforeExecuteStatementBody.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class SQLExecuteStatementMonitor$AjcClosure1 extends AroundClosure {
	public SQLExecuteStatementMonitor$AjcClosure1(Object[] state) {
		super(state);
	}
	public Object run(Object[] state) {
		// Index 0 holds the monitor and index 1 the Statement, matching the array the advice
		// builds.
		Object[] methodTarget =  ((Object[])super.state);
		SQLExecuteStatementMonitor.beforeExecuteStatementBody((SQLExecuteStatementMonitor)methodTarget[0], (java.sql.Statement)methodTarget[1]);
		return null;
	}
}
