/*
 * Closure whose run casts its only state slot to CacheUseMonitor and returns the result of the
 * matching static body method.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure25 extends AroundClosure {
  public CacheUseMonitor$AjcClosure25(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    return CacheUseMonitor.doGetManagedMonitor_aroundBody24((CacheUseMonitor)state[0]);
  }
}
