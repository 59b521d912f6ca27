/*
 * Closure whose run casts state slot 0 to CacheUseMonitor and returns the result of the matching
 * static body method unchanged.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure27 extends AroundClosure {
  public CacheUseMonitor$AjcClosure27(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    return CacheUseMonitor.getActiveResource_aroundBody26((CacheUseMonitor)state[0]);
  }
}
