/*
 * Lets the error handling around advice run a PoolMonitor after-returning body for an
 * RdbMediatorPool. The state holds, in order, the monitor, the pool, a component metadata provider
 * manager service, two ints, a counter service and a distributed operation service. The two ints
 * are stored boxed and unboxed through Conversions.intValue, and run returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.rdb.RdbMediatorPool;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PoolMonitor$AjcClosure1 extends AroundClosure {

	public PoolMonitor$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PoolMonitor.ajc$afterReturning$com_ibm_team_server_monitoring_PoolMonitor$1$def22d2b_aroundBody0((PoolMonitor) state[0], (RdbMediatorPool) state[1], (IComponentMetadataProviderManagerService) state[2],Conversions.intValue(state[3]) , Conversions.intValue(state[4]), (ICounterService) state[5],(IDistributedOperationService) state[6]);
		return null;
	}

}
