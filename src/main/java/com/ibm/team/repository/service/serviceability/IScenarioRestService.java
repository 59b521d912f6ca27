package com.ibm.team.repository.service.serviceability;

import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.team.repository.service.IJazzRestResource;
import com.ibm.team.repository.service.internal.serviceability.ScenarioRestService.AdvancedLoggingRequestBean;
import com.ibm.team.repository.service.internal.serviceability.ScenarioRestService.ScenarioBean;
import com.ibm.team.repository.service.internal.serviceability.ScenarioRestService.ScenarioInstanceBean;
import com.ibm.team.repository.service.internal.serviceability.ScenarioRestService.ScenarioInstanceRequestBean;

import java.util.List;

/**
 * Service to allow users to report the start and end of user scenarios.  Also supports toggling
 * advanced logging for a particular scenario.
 */
public interface IScenarioRestService extends IJazzRestResource {
    
    /**
     * Gets all defined scenarios.
     * 
     * @param request The rest request.
     * @return A collection of registered scenarios.
     * @throws java.lang.Exception
     */
    List<ScenarioBean> getScenarios(RestRequest request) throws Exception;  
    
    /**
     * Gets a specific defined scenario.
     * 
     * @param request The rest request.
     * @param scenarioId The scenario ID.
     * @return The scenario.
     * @throws java.lang.Exception
     */
    ScenarioBean getScenario(RestRequest request, @Attr String scenarioId) throws Exception;	
    
    /**
     * Adds a new scenario.
     * 
     * @param request The rest request.
     * @param scenario The scenario to add.
     * @return The ID of the new scenario.
     * @throws java.lang.Exception
     */
    String addScenario(RestRequest request, @Content ScenarioBean scenario) throws Exception;
    
    /**
     * Updates an existing scenario.
     * 
     * @param request The rest request.
     * @param scenarioId The scenario ID.
     * @param scenario The scenario to update.
     * @return The ID of the scenario.
     * @throws java.lang.Exception
     */
	String updateScenario(RestRequest request, @Attr String scenarioId, @Content ScenarioBean scenario) throws Exception;
	
    /**
     * Deletes an existing scenario.
     * 
     * @param request The rest request.
     * @param scenarioId The scenario ID.
     * @return The ID of the scenario that was deleted.
     * @throws java.lang.Exception
     */
    String deleteScenario(RestRequest request, @Attr String scenarioId) throws Exception;
    
    /**
     * Self-reports the start of a scenario instance.
     * 
     * @param request The rest request.
     * @param response The rest response.
     * @param scenarioInstance The scenario instance to start.
     * @return The new scenario instance.
     * @throws java.lang.Exception
     */
    ScenarioInstanceBean startingScenarioInstance(RestRequest request, RestResponse response, @Content ScenarioInstanceRequestBean scenarioInstance) throws Exception;
    
    /**
     * Self-reports the end of a specific scenario instance.
     * 
     * @param request The rest request.
     * @param scenarioInstance The scenario instance to end.
     * @return The ID of the scenario instance.
     * @throws java.lang.Exception
     */
    String scenarioInstanceEnded(RestRequest request, @Content ScenarioInstanceBean scenarioInstance) throws Exception;
    
    /**
     * Enables or disable advanced logging related to a particular scenario.
     * 
     * @param request The rest request.
     * @param advancedLogging The scenario to toggle.
     * @return The ID of the scenario.
     * @throws java.lang.Exception
     */
    String toggleAdvancedLoggingForScenario(RestRequest request, @Content AdvancedLoggingRequestBean advancedLogging) throws Exception;
    
    /**
     * Checks whether a scenario with the given ID exists.
     * 
     * @param request The rest request.
     * @param scenario The scenario to look for.
     * @return True if the scenario exists, false otherwise.
     * @throws java.lang.Exception
     */
    boolean doesScenarioExist(RestRequest request, @Content ScenarioBean scenario) throws Exception;
    
}
