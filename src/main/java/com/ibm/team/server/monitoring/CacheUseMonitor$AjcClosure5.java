/*
 * Keeps an argument array as AspectJ closure state; run casts slot 0 to the monitor and slot 1 to
 * the cache, passes slot 2 uncast, and returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure5 extends AroundClosure {
  public CacheUseMonitor$AjcClosure5(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    CacheUseMonitor.ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$3$dd78a64e_aroundBody4((CacheUseMonitor)state[0], (ITransactionalCache)state[1], state[2]);
    return null;
  }
}
