package com.ibm.team.repository.service.internal.serviceability;

import java.util.List;

/**
 * Read access to all scenario definitions and to the scenarios running now.
 */
public interface IInternalScenarioService {

    /**
     * @return a list of all scenario details.
     */
    List<ScenarioData> getScenarioDetails();

    /**
     * @return the scenario data for the currently active scenarios
     */
    List<ScenarioData> getActiveScenarios();
}
