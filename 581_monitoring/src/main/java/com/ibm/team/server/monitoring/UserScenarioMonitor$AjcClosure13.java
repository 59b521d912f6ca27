/*
 * Around-advice closure whose run takes the monitor from stored state[0], calls
 * purgeExpiredScenarios_aroundBody12 on it and returns null.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class UserScenarioMonitor$AjcClosure13
  extends AroundClosure
{
  public UserScenarioMonitor$AjcClosure13(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] state)
  {
    state = this.state;UserScenarioMonitor.purgeExpiredScenarios_aroundBody12((UserScenarioMonitor)state[0]);return null;
  }
}
