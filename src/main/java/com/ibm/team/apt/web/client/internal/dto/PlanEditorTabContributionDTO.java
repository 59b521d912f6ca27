/*
 * Configuration entry for an editor tab that adds an int priority.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PlanEditorTabContributionDTO extends ConfigurationDTO {
    public int priority;
}
