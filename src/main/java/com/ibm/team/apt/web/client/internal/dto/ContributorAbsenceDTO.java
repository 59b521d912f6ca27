/*
 * One absence of a contributor, with start and end date strings and a whole-day flag.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ContributorAbsenceDTO extends UIItemDTO {

    public String contributor;

    public String startDate;

    public String endDate;

    public boolean isWholeDay;

}
