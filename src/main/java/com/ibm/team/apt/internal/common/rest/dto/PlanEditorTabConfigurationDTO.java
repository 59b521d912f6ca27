package com.ibm.team.apt.internal.common.rest.dto;



/**
 * A data transfer object of the planning REST services.
 */
public interface PlanEditorTabConfigurationDTO extends ConfigurationDTO {
	int getPriority();

	void setPriority(int value);
}
