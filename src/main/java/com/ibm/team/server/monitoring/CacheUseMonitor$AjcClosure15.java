/*
 * Keeps an argument array as AspectJ closure state; run passes the monitor from slot 0 and the
 * uncast slot 1 to a static CacheUseMonitor method, returning null.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure15 extends AroundClosure {
  public CacheUseMonitor$AjcClosure15(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    CacheUseMonitor.ajc$before$com_ibm_team_server_monitoring_CacheUseMonitor$7$ebe9edd9_aroundBody14((CacheUseMonitor)state[0], state[1]);
    return null;
  }
}
