package com.ibm.team.server.monitoring.resources;

/**
 * An active resource associated with a scenario name
 * 
 */
public interface IActiveScenarioResource extends IActiveResource
{

    /**
     * @return value of scenario
     */
    public String getScenarioName();

    /**
     * Set value of scenario name
     * 
     * @param scenarioName
     *            the scenarioName to set
     */
    public void setScenarioName(String scenarioName);

    /**
     * @return value of scenario ID
     */
    public String getScenarioID();

    /**
     * Set value of scenario ID
     * 
     * @param scenarioID
     *            the scenarioID to set
     */
    public void setScenarioID(String scenarioID);

}
