/*
 * Wraps the before-prepare monitoring body as a closure. run ignores its argument, reads the
 * monitor, SQL text and Connection from the stored state array at indexes 0 to 2, and calls
 * beforePrepareStatementBody.
 */
package com.ibm.team.server.monitoring;

import java.sql.Connection;

import org.aspectj.runtime.internal.AroundClosure;

public class SQLPrepareStatementMonitor$AjcClosure1 extends AroundClosure {
	public SQLPrepareStatementMonitor$AjcClosure1(Object[] state)
	{
		super(state);
	}
	public Object run(Object[] state){
		Object[] methodTarget =  ((Object[])super.state);
		SQLPrepareStatementMonitor.beforePrepareStatementBody((SQLPrepareStatementMonitor)methodTarget[0], (String)methodTarget[1], (Connection)methodTarget[2]);		
		return null;
	}
}
