/*
 * Represents a monitored service call identified by a method hash id. It reports the type
 * "Service". Its scenario name and ID are filled lazily from the current TeamServiceContext the
 * first time either getter runs.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.server.monitoring.resources.IActiveService;

/**
 * Package local.  Create via ResourceFactory.
 * @see com.ibm.team.server.monitoring.resources.impl.ResourceFactory
 *
 */
public class ActiveService extends ActiveResource implements IActiveService
{
  private static final long serialVersionUID = 1L;
  private int methodHashId = 0;
  
  ActiveService(String name, int methodHashId)
  {
    super(name);
    this.methodHashId = methodHashId;
  }
  
  public String getType()
  {
    return "Service";
  }

  
  public int getMethodId() {
    return this.methodHashId;
  }
  
  /**
   * pull out fields from the team service context.  They are fetched lazily, when the data is used.
   */
  private void fetchTeamServiceContextValues() {
    // If there is no current context or scenario, the fields stay null and the lookup is retried
    // on the next getter call.
    TeamServiceContext ctx = TeamServiceContext.getCurrent();
    if (ctx != null) {
      IScenarioTeamServiceContext.Scenario scenario = ctx.getScenario();
      if (scenario != null) {
        this.scenarioName = scenario.getName();
        this.scenarioID = scenario.getId();
      }
    }
  }
  
  public String getScenarioName() {
    if (this.scenarioName == null) {
      fetchTeamServiceContextValues();
    }
    return scenarioName;
  }
  
  public String getScenarioID() {
    // Both getters test scenarioName, so an ID is fetched only while the name is still null.
    if (this.scenarioName == null) {
      fetchTeamServiceContextValues();
    }
    return scenarioID;
  }
 
  

}
