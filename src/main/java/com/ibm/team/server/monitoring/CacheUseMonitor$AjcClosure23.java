/*
 * Keeps an argument array as AspectJ closure state; run casts slot 0 to the monitor and slot 1 to
 * an IActiveCache and returns whatever the static body produces.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IActiveCache;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure23 extends AroundClosure {
  public CacheUseMonitor$AjcClosure23(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    return CacheUseMonitor.newChildRollup_aroundBody22((CacheUseMonitor)state[0], (IActiveCache)state[1]);
  }
}
