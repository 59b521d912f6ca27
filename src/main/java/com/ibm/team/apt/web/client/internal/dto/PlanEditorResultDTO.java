/*
 * Extends ResultDTO with dynamic and contributed editor tab lists and an array of plan mode
 * strings.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class PlanEditorResultDTO extends ResultDTO {
    public PlanEditorTabContributionDTO[] dynamicTabs;

    public PlanEditorTabContributionDTO[] contributedTabs;
    
    public String[] planModes;
}
