/*
 * Carries a single task id string as an import's result.
 */
package com.ibm.team.tpt.web.dtos;

public class ImportResultDTO 
{
    
    public String taskId;

}
