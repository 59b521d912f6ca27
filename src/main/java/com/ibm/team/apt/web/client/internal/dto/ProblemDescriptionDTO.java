/*
 * Problem definition with an id and a short name; PlanCheckDTO lists these.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ProblemDescriptionDTO {

    public String id;

    public String shortName;

}
