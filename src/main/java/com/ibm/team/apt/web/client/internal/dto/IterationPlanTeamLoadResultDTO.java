/*
 * Result type that fetchTeamLoad delivers: an array of plan progress entries.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class IterationPlanTeamLoadResultDTO {

    public IterationPlanProgressDTO[] loadInfos;

}
