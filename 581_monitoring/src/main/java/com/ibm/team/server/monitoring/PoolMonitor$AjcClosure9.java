/*
 * Uses the same slot layout as PoolMonitor$AjcClosure7, with monitor, pool, Connection and inner
 * AroundClosure, but runs a different PoolMonitor around-advice body; run returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool;

import java.sql.Connection;

import org.aspectj.runtime.internal.AroundClosure;

public class PoolMonitor$AjcClosure9 extends AroundClosure {

	public PoolMonitor$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PoolMonitor.ajc$around$com_ibm_team_server_monitoring_PoolMonitor$5$ca64d24d_aroundBody8((PoolMonitor)state[0], (JDBCConnectionPool)state[1], (Connection)state[2], (AroundClosure)state[3]);
		return null;
	}

}
