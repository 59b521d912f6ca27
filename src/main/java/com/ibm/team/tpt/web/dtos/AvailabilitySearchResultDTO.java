/*
 * Wraps an array of per-contributor availability details as one result.
 */
package com.ibm.team.tpt.web.dtos;

public class AvailabilitySearchResultDTO
{
    public ContributorAvailabilityDetails[] availabilityDetails;
}
