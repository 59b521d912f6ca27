/*
 * Holds an argument array as AspectJ closure state; run hands slot 0, cast to the monitor, and
 * slot 1 to a static CacheUseMonitor method and returns null.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure13 extends AroundClosure {
  public CacheUseMonitor$AjcClosure13(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    CacheUseMonitor.ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$6$e5494d22_aroundBody12((CacheUseMonitor)state[0], state[1]);
    return null;
  }
}
