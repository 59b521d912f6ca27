/*
 * Keeps an argument array as AspectJ closure state; run casts slot 0 to the monitor and slot 1 to
 * ITransactionalCache, calls a static CacheUseMonitor method, and returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure7 extends AroundClosure {
  public CacheUseMonitor$AjcClosure7(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    CacheUseMonitor.ajc$after$com_ibm_team_server_monitoring_CacheUseMonitor$4$a127fe6_aroundBody6((CacheUseMonitor)state[0], (ITransactionalCache)state[1]);
    return null;
  }
}
