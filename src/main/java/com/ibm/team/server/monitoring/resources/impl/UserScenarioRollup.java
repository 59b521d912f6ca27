/*
 * Rolls up IUserScenario resources under a given name and reports the same "Scenario" type string
 * that UserScenario.getType returns; everything else comes from ActiveResourceRollup.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.IUserScenarioRollup;

public class UserScenarioRollup 
		extends ActiveResourceRollup<IUserScenario, IUserScenarioRollup>
		implements IUserScenarioRollup {

	private static final long serialVersionUID = 1L;
	
	public UserScenarioRollup(String name) {
		super(name);
	}

	public String getType() {
		return "Scenario";
	}
	
}
