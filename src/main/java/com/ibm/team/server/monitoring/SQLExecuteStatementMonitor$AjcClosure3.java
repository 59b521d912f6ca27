/*
 * Wraps the after-execute monitoring body as a closure. run ignores its argument, takes the
 * monitor and Statement from the stored state array, and calls afterExecuteStatementBody.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class SQLExecuteStatementMonitor$AjcClosure3 extends AroundClosure {
	public SQLExecuteStatementMonitor$AjcClosure3(Object[] state) {
		super(state);
	}
	public Object run(Object[] state) {
		// The index order must match the array built in the after advice.
		Object[] methodTarget =  ((Object[])super.state);
		SQLExecuteStatementMonitor.afterExecuteStatementBody((SQLExecuteStatementMonitor)methodTarget[0], (java.sql.Statement)methodTarget[1]);
		return null;
	}
}
