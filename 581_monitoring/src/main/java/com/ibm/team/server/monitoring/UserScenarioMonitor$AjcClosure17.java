/*
 * Around-advice closure that passes the stored monitor and two strings, in array order, to
 * computeKey_aroundBody16 and returns its result.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class UserScenarioMonitor$AjcClosure17
  extends AroundClosure
{
  public UserScenarioMonitor$AjcClosure17(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] state)
  {
    state = this.state;return UserScenarioMonitor.computeKey_aroundBody16((UserScenarioMonitor)state[0], (String)state[1], (String)state[2]);
  }
}
