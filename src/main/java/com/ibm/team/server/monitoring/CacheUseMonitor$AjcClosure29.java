/*
 * Holds an argument array as AspectJ closure state; run casts slot 0 to the monitor and slot 1 to
 * an IActiveCache, calls the static body, and returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IActiveCache;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure29 extends AroundClosure {
  public CacheUseMonitor$AjcClosure29(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    CacheUseMonitor.onStartRecording_aroundBody28((CacheUseMonitor)state[0], (IActiveCache)state[1]);
    return null;
  }
}
