/*
 * Configuration entry for a plan check that lists its problem definitions.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PlanCheckDTO extends ConfigurationDTO {

    public ProblemDescriptionDTO[] problemDefinitions;

}
