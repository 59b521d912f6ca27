/*
 * Keeps an argument array as AspectJ closure state; run passes the monitor and slot 1 to a static
 * check and boxes its boolean result, since run must return an Object.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class CacheUseMonitor$AjcClosure9 extends AroundClosure {
  public CacheUseMonitor$AjcClosure9(Object[] _args) {
    super(_args);
  }
  
  public Object run(final Object[] _$args) {
    
    Object[] state = super.state;
    return Conversions.booleanObject(CacheUseMonitor.checkCorrectness_aroundBody8((CacheUseMonitor)state[0], state[1]));
  }
}
