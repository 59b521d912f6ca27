/*
 * Keeps an argument array as AspectJ closure state; run passes slot 0, cast to the monitor, and
 * slot 1 to a static CacheUseMonitor method, then returns null.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure19 extends AroundClosure {
  public CacheUseMonitor$AjcClosure19(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    CacheUseMonitor.ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$9$6248841f_aroundBody18((CacheUseMonitor)state[0], state[1]);
    return null;
  }
}
