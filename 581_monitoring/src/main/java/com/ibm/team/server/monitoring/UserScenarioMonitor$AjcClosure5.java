/*
 * Around-advice closure that takes a monitor and an IUserScenario from its stored state, calls
 * rollup_aroundBody4 with them and returns null; the array passed to run is ignored.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IUserScenario;

import org.aspectj.runtime.internal.AroundClosure;

public class UserScenarioMonitor$AjcClosure5
  extends AroundClosure
{
  public UserScenarioMonitor$AjcClosure5(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] state)
  {
    state = this.state;UserScenarioMonitor.rollup_aroundBody4((UserScenarioMonitor)state[0], (IUserScenario)state[1]);return null;
  }
}
