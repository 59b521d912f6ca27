/*
 * One contributor in an availability result: identifiers, name, handle, photo URI, finish date and
 * allocation buckets.
 */
package com.ibm.team.tpt.web.dtos;

public class ContributorAvailabilityDetails
{
    public String finishDate;
    public String contributorItemId;
    public String contributorUserId;
    public String contributorName;
    public String contributorHandle;
    public String contributorPhotoURI; 
    public AllocationBucket[] AllocationDetails;
}
