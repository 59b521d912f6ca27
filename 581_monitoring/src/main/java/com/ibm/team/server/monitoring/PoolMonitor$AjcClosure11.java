/*
 * Lets the error handling advice run a PoolMonitor after-returning body for a JDBCConnectionPool.
 * The state holds, in order, the monitor, the pool, a connection factory, two boxed ints unboxed
 * through Conversions.intValue, a database provider and a connection configuration provider.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.IConnectionFactory;
import com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PoolMonitor$AjcClosure11 extends AroundClosure {

	public PoolMonitor$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PoolMonitor.ajc$afterReturning$com_ibm_team_server_monitoring_PoolMonitor$6$777ec585_aroundBody10((PoolMonitor) state[0], (JDBCConnectionPool) state[1],(IConnectionFactory) state[2],Conversions.intValue(state[3]) , Conversions.intValue(state[4]), (IDbProvider) state[5], (JDBCConnectionPool.IConnectionConfigurationProvider) state[6]);
		return null;
	}

}
