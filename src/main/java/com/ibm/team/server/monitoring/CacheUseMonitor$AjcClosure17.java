/*
 * Holds an argument array as AspectJ closure state; run casts slot 0 to the monitor, passes it
 * with slot 1 to a static CacheUseMonitor method, and returns null.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure17 extends AroundClosure {
  public CacheUseMonitor$AjcClosure17(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    CacheUseMonitor.ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$8$8ae344ab_aroundBody16((CacheUseMonitor)state[0], state[1]);
    return null;
  }
}
