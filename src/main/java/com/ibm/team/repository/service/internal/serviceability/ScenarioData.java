package com.ibm.team.repository.service.internal.serviceability;

/**
 * This class serves as a data container that will hold data related to a Scenario that has been started.
 */
public class ScenarioData {
    
    // Name of the scenario
    private String scenarioName;
    
    // Id that uniquely identifies a scenario instance
    private String scenarioInstanceId;
    
    // Scenario start time
    private Long scenarioStartTime;
    
    // Scenario End Time
    private Long scenarioEndTime = null;
    
    // Name of the user who started the scenario
    private String userName;
    
    // Flag to capture whether a scenario instance is active
    private boolean isActive = false;

    /**
     * Returns whether the scenario instance is active or not.
     * 
     * @return boolean
     */
    public boolean isActive() {
        // This flag defaults to false. Nothing here derives it from the start or end times, so
        // callers must keep them consistent.
        return isActive;
    }

    /**
     * Sets whether the scenario instance is active or not
     * 
     * @param isActive
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Returns the scenario name
     * 
     * @return String
     */
    public String getScenarioName() {
        return scenarioName;
    }

    /**
     * Sets the Scenario name.
     * @param scenarioName
     */
    public void setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    /**
     * Returns the scenario instance Id.
     * 
     * @return String
     */
    public String getScenarioInstanceId() {
        return scenarioInstanceId;
    }

    /**
     * Sets the scenario instance Id.
     * 
     * @param scenarioInstanceId
     */
    public void setScenarioInstanceId(String scenarioInstanceId) {
        this.scenarioInstanceId = scenarioInstanceId;
    }

    /**
     * Returns the scenario start time.
     * 
     * @return Long
     */
    public Long getScenarioStartTime() {
        // The start time stays null until it is set, so callers reading it may get null.
        return scenarioStartTime;
    }

    /**
     * Sets the scenario start time
     * 
     * @param scenarioStartTime
     */
    public void setScenarioStartTime(Long scenarioStartTime) {
        this.scenarioStartTime = scenarioStartTime;
    }

    /**
     * Returns the name of the user who started the scenario.
     * 
     * @return String
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the name of the user who started the scenario.
     * 
     * @param userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the scenario end time.
     * 
     * @return Long
     */
    public Long getScenarioEndTime() {
        // The end time stays null until it is set, for example while an instance is still running.
        return scenarioEndTime;
    }

    /**
     * Sets the scenario end time
     * 
     * @param scenarioEndTime
     */
    public void setScenarioEndTime(Long scenarioEndTime) {
        this.scenarioEndTime = scenarioEndTime;
    }
    
    
}
