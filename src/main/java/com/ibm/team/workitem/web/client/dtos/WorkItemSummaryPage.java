/*
 * One page of work item summaries from a query, with its start index, total count, token and
 * problems.
 */
package com.ibm.team.workitem.web.client.dtos;

import com.ibm.team.workitem.web.client.dtos.query.StatusDTO;

public class WorkItemSummaryPage extends ParameterDTO {

    public WorkItemSummaryPage() {
    }

    public int startIndex;

    public int totalQueryResultCount;
    
    public WorkItemSummaryDTO[] workItemSummaryDTOs;

    public String resultToken;
    
    public StatusDTO[] problems;
}
