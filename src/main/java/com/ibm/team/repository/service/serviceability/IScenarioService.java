package com.ibm.team.repository.service.serviceability;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.serviceability.ScenarioRestService.ScenarioBean;
import com.ibm.team.repository.service.internal.serviceability.ScenarioRestService.ScenarioInstanceBean;

import java.util.List;

/**
 * Scenario operations sharing their bean types with ScenarioRestService. A scenario is a stored
 * definition keyed by scenarioId, and each start creates a separate instance. Ending an instance
 * needs both the scenarioId and the scenarioInstanceId from the bean returned by
 * startingScenarioInstance, so callers must keep that bean until the scenario finishes.
 * updateScenario takes the same fields as addScenario, and its tags are the new set, so pass every
 * tag to keep, not only additions. Advanced logging is toggled by scenario id alone, with no
 * instance id. Every method reports failure through TeamRepositoryException.
 */
public interface IScenarioService {
    
    /**
     * Adds a new scenario.
     * 
     * @param scenarioId The id of the new scenario.
     * @param scenarioName The name of the new scenario.
     * @param scenarioDescription The description of the new scenario.
     * @param category The category of the new scenario.
     * @param tags The tags to associate with the new scenario.
     * @return The id of the newly added scenario.
     * @throws TeamRepositoryException
     */
    String addScenario(String scenarioId, String scenarioName, String scenarioDescription, String category, List<String> tags) throws TeamRepositoryException;
    
    /**
     * Updates an existing scenario.
     * 
     * @param scenarioId The id of the scenario to update.
     * @param scenarioName The new name for the scenario.
     * @param scenarioDescription The new description for the scenario.
     * @param category The new category for the scenario.
     * @param tags The new set of tags for the scenario.
     * @return The id of the updated scenario.
     * @throws TeamRepositoryException
     */
    String updateScenario(String scenarioId, String scenarioName, String scenarioDescription, String category, List<String> tags) throws TeamRepositoryException;
    
    /**
     * Self-reports that a particular scenario instance is starting.
     * 
     * @param scenarioId The id of the scenario to start.
     * @return The scenario instance bean.  Use the scenarioId and scenarioInstanceId to stop the scenario.
     * @throws TeamRepositoryException
     */
    ScenarioInstanceBean startingScenarioInstance(String scenarioId) throws TeamRepositoryException;
    
    /**
     * Self-reports that a particular scenario instance is ending.
     * 
     * @param scenarioId The id of the scenario to stop.
     * @param scenarioInstanceId The id of the scenario instance to stop.
     * @return The scenario instance id
     * @throws TeamRepositoryException
     */
    String scenarioInstanceEnded(String scenarioId, String scenarioInstanceId) throws TeamRepositoryException;
    
    /**
     * @return All persisted scenarios.
     * @throws TeamRepositoryException
     */
    List<ScenarioBean> getScenarios() throws TeamRepositoryException;
    
    /**
     * Gets a specific ScenarioBean.
     * 
     * @param scenarioId The scenario id of the scenario to get.
     * @return The matching scenario.
     * @throws TeamRepositoryException
     */
    ScenarioBean getScenario(String scenarioId) throws TeamRepositoryException;
    
    /**
     * Deletes a saved scenario.
     * 
     * @param scenarioId The id of the scenario to delete.
     * @return The id of the deleted scenario.
     * @throws TeamRepositoryException
     */
    String deleteScenario(String scenarioId) throws TeamRepositoryException;
    
    /**
     * Enables or disables advanced logging for the specified scenario.
     * 
     * @param scenarioId The id of the scenario.
     * @param advancedLogging True to turn on advanced logging for a particular scenario, false otherwise.
     * 
     * @return The id of the scenario.
     * @throws TeamRepositoryException
     */
    String toggleAdvancedLoggingForScenario(String scenarioId, boolean advancedLogging) throws TeamRepositoryException;
    
    /**
     * Checks whether a scenario with the given id exists.
     * 
     * @param scenarioId The id to check.
     * @return True if a scenario with the given ID exists, false otherwise.
     * @throws TeamRepositoryException
     */
    boolean doesScenarioExist(String scenarioId) throws TeamRepositoryException;

}
