package com.ibm.team.apt.internal.common.rest.dto;

/**
 * What the planning REST services send the web client: priority.
 */
public interface PlanEditorTabConfigurationDTO extends ConfigurationDTO {

}
