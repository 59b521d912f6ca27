/*
 * Keeps an argument array as AspectJ closure state; run casts slot 0 to the monitor and slot 1 to
 * an IActiveCache, calls the matching static body, and returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IActiveCache;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure21 extends AroundClosure {
  public CacheUseMonitor$AjcClosure21(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    CacheUseMonitor.onStopRecording_aroundBody20((CacheUseMonitor)state[0], (IActiveCache)state[1]);
    return null;
  }
}
