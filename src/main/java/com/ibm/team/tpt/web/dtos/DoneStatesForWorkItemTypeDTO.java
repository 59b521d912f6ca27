/*
 * Lists the done states that belong to one work item type id.
 */
package com.ibm.team.tpt.web.dtos;

public class DoneStatesForWorkItemTypeDTO 
{
    public DoneStatesDTO[] doneStates;
    public String workItemTypeId;
}
