/*
 * Int work item id with an earliest end date held as a long.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ContributesToReleaseDTO extends UIItemDTO {

    public int workItemId;

    public long earliestContributesToEndDate;

}
