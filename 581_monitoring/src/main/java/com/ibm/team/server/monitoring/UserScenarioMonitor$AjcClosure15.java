/*
 * Around-advice closure that returns the result of getUserScenario_aroundBody14 for the monitor
 * held in its stored state[0].
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class UserScenarioMonitor$AjcClosure15
  extends AroundClosure
{
  public UserScenarioMonitor$AjcClosure15(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] state)
  {
    state = this.state;return UserScenarioMonitor.getUserScenario_aroundBody14((UserScenarioMonitor)state[0]);
  }
}
