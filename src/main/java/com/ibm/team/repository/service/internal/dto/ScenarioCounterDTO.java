/*
 * Extends the counter contract with a scenario name property that can be read, written, cleared
 * and tested for presence.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ScenarioCounterDTO extends CounterDTO {

	public String getScenarioName();
	public void setScenarioName(String value);
	public void unsetScenarioName();
	public boolean isSetScenarioName();
}
