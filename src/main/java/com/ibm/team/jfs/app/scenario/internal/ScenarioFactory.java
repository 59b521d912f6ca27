/*
 * Holds one process-wide context in a static field; until it is set, the getter returns null.
 */
package com.ibm.team.jfs.app.scenario.internal;

public class ScenarioFactory {
	private static IScenarioTeamServiceContext service = null;

	public static void setScenarioTeamService(IScenarioTeamServiceContext teamService) {
		service = teamService;
	}

	public static IScenarioTeamServiceContext getScenarioTeamService() {
		return service;
	}
}
