/*
 * Wraps the after-prepare monitoring body as a closure. run reads the monitor, SQL text and
 * Connection from the stored state array at indexes 0 to 2 and calls afterPrepareStatementBody.
 */
package com.ibm.team.server.monitoring;

import java.sql.Connection;

import org.aspectj.runtime.internal.AroundClosure;

public class SQLPrepareStatementMonitor$AjcClosure3  extends AroundClosure {
	public SQLPrepareStatementMonitor$AjcClosure3(Object[] state) {
		super(state);
	}
	public Object run(Object[] state) {
		Object[] methodTarget =  ((Object[])super.state);
		SQLPrepareStatementMonitor.afterPrepareStatementBody((SQLPrepareStatementMonitor)methodTarget[0], (String)methodTarget[1], (Connection)methodTarget[2]);		
		return null;
	}
}
