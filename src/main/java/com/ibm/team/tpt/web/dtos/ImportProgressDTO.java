/*
 * Import progress snapshot: created, updated and pending counts, duplicates, average time per
 * item, message, state and success flag.
 */
package com.ibm.team.tpt.web.dtos;

public class ImportProgressDTO 
{
    public int workItemsCreated;
    public int workItemsToBeCreated;
    public int workItemsUpdated;
    public int workItemsToBeUpdated;
    public int duplicateWorkItems;
    public int avgTimePerWorkItem;
    public String summaryMessage;
    public String progressState;
    public boolean isSuccessful;


}
