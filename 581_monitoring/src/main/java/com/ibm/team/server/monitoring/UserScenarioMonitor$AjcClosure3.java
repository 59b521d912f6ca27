/*
 * Around-advice closure that returns doGetManagedMonitor_aroundBody2 for the monitor held in its
 * stored state[0].
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class UserScenarioMonitor$AjcClosure3
  extends AroundClosure
{
  public UserScenarioMonitor$AjcClosure3(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] state)
  {
    state = this.state;return UserScenarioMonitor.doGetManagedMonitor_aroundBody2((UserScenarioMonitor)state[0]);
  }
}
