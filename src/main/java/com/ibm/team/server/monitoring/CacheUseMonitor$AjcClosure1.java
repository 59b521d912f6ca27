/*
 * Wraps an argument array as AspectJ closure state; running the closure replays one call into
 * CacheUseMonitor and returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure1 extends AroundClosure {
  public CacheUseMonitor$AjcClosure1(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    // Slots are cast by position: monitor, cache, value, static join point, then join point.
    CacheUseMonitor.ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$1$dd78a64e_aroundBody0((CacheUseMonitor)state[0], (ITransactionalCache)state[1], state[2], (JoinPoint.StaticPart)state[3], (JoinPoint)state[4]);
    return null;
  }
}
