/*
 * Keeps an argument array as AspectJ closure state; running the closure replays one call into
 * CacheUseMonitor and returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure3 extends AroundClosure {
  public CacheUseMonitor$AjcClosure3(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    // Three slots are cast by position: monitor, cache, then the static join point part.
    CacheUseMonitor.ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$2$e80ccd9f_aroundBody2((CacheUseMonitor)state[0], (ITransactionalCache)state[1], (JoinPoint.StaticPart)state[2]);
    return null;
  }
}
