/*
 * Checks that userState has a project area and then sends, in order, the three GETs a work item
 * page makes on first load: the web UI initialization data, the work item types available for a
 * new item in the project area, and the queries scoped to the logged-in contributor. The scoped
 * query uses scope 1 with the contributor's item id as scope item, counts turned off and parent
 * scopes included. The bodies returned by these calls are not kept.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

public class WorkItemRestCall extends RTCBaseTask {

    @Override
    protected String run(String[] args) throws Exception {
        // Fails before any request is sent, since the second and third requests read the project
        // area's item id.
        if (userState.projectArea == null )
        {
          throw new Exception ("WorkItemSetup must be called first");
        }

        // This initializes your connection
        httpGet(
                "/service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService/initializationData", 
                String.format(""));

        // Get all the types in the user's project
        httpGet(
                "/service/com.ibm.team.workitem.common.internal.rest.IWorkItemRestService/allValues", 
                String.format("newWorkItem=true&ids=workItemType&projectAreaItemId=%s", userState.projectArea.getItemId().getUuidValue()));
        
        // Get the queries owned by the user
        httpGet(
                "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/scopedQueries", 
                String.format("scope=1&scopeItemId=%s&includeCount=false&includeParentScopes=true&projectAreaItemId=%s", userState.teamRepository.loggedInContributor().getItemId().getUuidValue(), userState.projectArea.getItemId().getUuidValue()));

        Boolean tryLater = false;
        if (tryLater) {
            
            httpGet(
                    "/service/com.ibm.team.workitem.common.internal.rest.IQueryEditorRestService/editableQuery", 
                    String.format("queryType=com.ibm.team.workitem.workItemType&itemId=%s&projectAreaItemId=%s", userState.teamRepository.getUserId(), userState.projectArea.getItemId().getUuidValue()));
            
            httpGet(
                    "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/getResultSet", 
                    String.format(""));
            
            httpGet(
                    "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/query", 
                    String.format("itemId=%s&includeCount=false&projectAreaItemId=%s", userState.teamRepository.loggedInContributor().getItemId().getUuidValue(), userState.projectArea.getItemId().getUuidValue()));

            httpGet(
                    "/service/com.ibm.team.process.viewlets.internal.service.description.IDescriptionService/descriptionsForProcessArea",
                    String.format("scope=PROJECT_AREA&scopeItemId=_%s", "NOT_SURE"));

            httpGet(
                    "/service/com.ibm.team.process.viewlets.internal.service.teams.ITeamsService/teamsForProjectArea",
                    String.format("itemId=%s&scopeSubteams=true", "NOT_SURE"));
        }
        

        // Returns null; the results of the httpGet calls are discarded.
        return null;
    }
}
