/*
 * Adds a scenario name and ID, stored as plain settable fields, to a managed resource; subclasses
 * may fill them in other ways.
 */
package com.ibm.team.server.monitoring.resources.impl;

public abstract class ActiveScenarioResource extends AbstractManagedResource {
  
  protected String scenarioName = null;
  protected String scenarioID = null;
  private static final long serialVersionUID = 1L;

  protected ActiveScenarioResource(String name) {
    super(name);
  }
  
  public String getScenarioName() {
    return scenarioName;
  }
  
  public void setScenarioName(String name) {
    scenarioName = name;
  }
  
  public String getScenarioID() {
    return scenarioID;
  }
  
  public void setScenarioID(String id) {
    scenarioID = id;
  }
}
