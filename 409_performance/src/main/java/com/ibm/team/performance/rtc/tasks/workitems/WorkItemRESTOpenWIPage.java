/*
 * Replays the requests made when a work item page opens: the work item types offered for a new
 * item, the queries owned by the user, and the user-scoped queries, which are requested twice. The
 * project area item id and user id are resolved lazily into inherited fields, and each response
 * overwrites the last one in response.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;

public class WorkItemRESTOpenWIPage extends WorkItemUtils {

    @Override
    protected String run(String[] args) throws Exception {

        if (projectAreaItemId == null) {
            projectAreaItemId = userState.projectArea.getItemId().getUuidValue();
        }
        
        // Taken from the contributor's context id, not its item id as scopeItemId below is.
        if (userId == null) {
            userId = userState.teamRepository.loggedInContributor().getContextId().getUuidValue();
        }

        path = "/service/com.ibm.team.workitem.common.internal.rest.IWorkItemRestService/allValues";
        params = String.format("newWorkItem=true&ids=workItemType&projectAreaItemId=%s", projectAreaItemId);
        response = httpGet(path, params);
        
        path = "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/queriesForOwner";
        params = String.format("ownerItemId=%s&projectAreaItemId=%s", userId, projectAreaItemId);
        response = httpGet(path, params);
        
        // Recomputed on every run, unlike the two lazily cached ids above.
        scopeItemId = userState.teamRepository.loggedInContributor().getItemId().getUuidValue();
        
        path = "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/scopedQueries";
        params = String.format("scope=1&includeCount=false&includeParentScopes=true&projectAreaItemId=%s&suppressCrossRepoQueries=false&scopeItemId=%s", 
                projectAreaItemId, scopeItemId);
        response = httpGet(path, params);
        
        // The same scoped query again, with scopeItemId first and both ids read straight from
        // userState instead of from the cached fields.
        response = httpGet("/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/scopedQueries", 
                String.format("scope=1&scopeItemId=%s&includeCount=false&includeParentScopes=true&projectAreaItemId=%s", 
                userState.teamRepository.loggedInContributor().getItemId().getUuidValue(), userState.projectArea.getItemId().getUuidValue()));
        
        
        return null;
    }
}
