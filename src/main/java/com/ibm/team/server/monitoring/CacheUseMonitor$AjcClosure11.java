/*
 * Keeps an argument array as AspectJ closure state; run passes slot 0, cast to the monitor, and
 * slot 1 to a static CacheUseMonitor method, then returns null.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure11 extends AroundClosure {
  public CacheUseMonitor$AjcClosure11(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    CacheUseMonitor.ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$5$578cf4f_aroundBody10((CacheUseMonitor)state[0], state[1]);
    return null;
  }
}
