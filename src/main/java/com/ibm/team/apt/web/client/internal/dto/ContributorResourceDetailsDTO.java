/*
 * Links a contributor reference to one work location definition and an array of work day
 * definitions.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ContributorResourceDetailsDTO extends UIItemDTO {
    public String contributor;

    public WorkLocationDefinitionDTO workLocationDefinition;

    public WorkDayDefinitionDTO[] workDayDefinitions;
}
