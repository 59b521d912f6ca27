/*
 * Lets the error handling advice run a PoolMonitor around-advice body for a JDBCConnectionPool,
 * where slot 2 holds the inner AroundClosure for the advised call, and returns the body's result.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool;

import org.aspectj.runtime.internal.AroundClosure;

public class PoolMonitor$AjcClosure5 extends AroundClosure {

	public PoolMonitor$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PoolMonitor.ajc$around$com_ibm_team_server_monitoring_PoolMonitor$3$c29b5edc_aroundBody4((PoolMonitor) state[0], (JDBCConnectionPool) state[1], (AroundClosure) state[2]);
	}

}
