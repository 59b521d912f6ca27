/*
 * Around-advice closure whose run unpacks a monitor, a tracking entry and a scenario from its
 * stored state, in that order, calls updateEntry_aroundBody18 with them and returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;

import org.aspectj.runtime.internal.AroundClosure;

public class UserScenarioMonitor$AjcClosure19
  extends AroundClosure
{
  public UserScenarioMonitor$AjcClosure19(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] state)
  {
    state = this.state;UserScenarioMonitor.updateEntry_aroundBody18((UserScenarioMonitor)state[0], (UserScenarioMonitor.UserScenarioTrackingEntry)state[1], (IScenarioTeamServiceContext.Scenario)state[2]);return null;
  }
}
