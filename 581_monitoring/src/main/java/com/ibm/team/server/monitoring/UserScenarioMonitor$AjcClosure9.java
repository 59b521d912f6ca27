/*
 * Around-advice closure whose run ignores its argument, casts the stored state to monitor,
 * servlet, request and response in that order, calls the after-advice body named below with them,
 * and returns null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.servlet.TeamServerServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.runtime.internal.AroundClosure;

public class UserScenarioMonitor$AjcClosure9
  extends AroundClosure
{
  public UserScenarioMonitor$AjcClosure9(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] state)
  {
    state = this.state;UserScenarioMonitor.ajc$after$com_ibm_team_server_monitoring_UserScenarioMonitor$2$406355bf_aroundBody8((UserScenarioMonitor)state[0], (TeamServerServlet)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3]);return null;
  }
}
