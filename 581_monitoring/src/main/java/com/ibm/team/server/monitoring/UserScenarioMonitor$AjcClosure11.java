/*
 * Around-advice closure for AspectJ: run ignores its argument, unpacks the stored array as
 * monitor, request and boxed boolean, and calls getEntry_aroundBody10 with them.
 */
package com.ibm.team.server.monitoring;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserScenarioMonitor$AjcClosure11
  extends AroundClosure
{
  public UserScenarioMonitor$AjcClosure11(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] state)
  {
    state = this.state;return UserScenarioMonitor.getEntry_aroundBody10((UserScenarioMonitor)state[0], (HttpServletRequest)state[1], Conversions.booleanValue(state[2]));
  }
}
