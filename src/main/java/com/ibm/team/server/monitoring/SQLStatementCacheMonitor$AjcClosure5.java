/*
 * Stores the monitor, SQL, connection and prepared statement in slots zero to three; run casts
 * them back in that order for the prepare-returned body and yields null, since that body returns
 * nothing.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class SQLStatementCacheMonitor$AjcClosure5 extends AroundClosure {

	public SQLStatementCacheMonitor$AjcClosure5(java.lang.Object[] state) {
		super(state);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		SQLStatementCacheMonitor.onPrepareStatementReturnedBody((SQLStatementCacheMonitor)state[0],(java.lang.String)state[1],(java.sql.Connection)state[2],(java.sql.PreparedStatement)state[3]);
	return null;}
}
