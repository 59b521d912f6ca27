/*
 * Lets the error handling advice run a PoolMonitor after-returning body that receives a
 * JDBCConnectionPool and a Connection, in slots 1 and 2 after the monitor; run returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool;

import java.sql.Connection;

import org.aspectj.runtime.internal.AroundClosure;

public class PoolMonitor$AjcClosure3 extends AroundClosure {

	public PoolMonitor$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PoolMonitor.ajc$afterReturning$com_ibm_team_server_monitoring_PoolMonitor$2$7aa4ab4_aroundBody2((PoolMonitor) state[0], (JDBCConnectionPool) state[1], (Connection) state[2]);
		return null;
	}

}
