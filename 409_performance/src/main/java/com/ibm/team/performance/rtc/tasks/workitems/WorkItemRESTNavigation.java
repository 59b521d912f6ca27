/*
 * Replays part of a plan and work item query navigation against the REST services, using the
 * project area item id and the shared query id. It sends one GET for the counted list of
 * predefined queries and then ten GETs of the recently modified query, each response replacing the
 * previous one in the inherited response field.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;

public class WorkItemRESTNavigation extends WorkItemUtils {

    @Override
    protected String run(String[] args) throws Exception {

        // Resolved once into the inherited field, so later runs on this instance keep the first
        // project area's id even if userState.projectArea changes.
        if (projectAreaItemId == null) {
            projectAreaItemId = userState.projectArea.getItemId().getUuidValue();
        }
                
        // Refreshed from userState on every run, unlike projectAreaItemId.
        queryItemId  = userState.queryId;
        

        //
        // Request sequence taken from browser traces for a 1K query, with update
        //
        
        path = "/service/com.ibm.team.apt.internal.service.rest.IPlanRestService/developmentLineById";
        
        path = "/service/com.ibm.team.apt.internal.service.rest.IPlanRestService/currentIteration";
        params = String.format("lineItemId=%s&teamItemId=", lineId);

        path = "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/queries";
        // Asks for four predefined queries, recently created, recently modified, recently closed
        // and incoming, with counts, scoped to the project area.
        params = String.format("includeCount=true&ids=com.ibm.team.workitem.queries.predefined.recentlyCreated&ids=com.ibm.team.workitem.queries.predefined.recentlyModified&ids=com.ibm.team.workitem.queries.predefined.recentlyClosed&ids=com.ibm.team.workitem.queries.predefined.incoming&projectAreaItemId=%s", projectAreaItemId);
        response = httpGet(path,params);

        path = "/service/com.ibm.team.apt.internal.service.rest.IPlanRestService/planScripts";
        params = String.format("projectAreaId=",projectAreaId);        
        
        // Ten identical requests for the recently modified query without counts; each replaces
        // response, so only the last body is kept.
        for (int i=0;i<10;i++)
        {
        path = "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/query";
        params = String.format("includeCount=false&id=com.ibm.team.workitem.queries.predefined.recentlyModified&projectAreaItemId=%s",projectAreaItemId);
        response = httpGet(path,params);
        }        

        path = "/service/com.ibm.team.apt.internal.service.rest.IPlanRestService/iterationPlanSearchResults";
        params = String.format("currentOnly=true&maxResults=10&startIndex=0&includeTeamLoad=true&projectAreaId=%s&relationshipType=relatedToDevLine&relatedItemId=%s",projectAreaId,relatedItemId);            
        

        path = "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService/histogram";
        params = String.format("queryItemId=%s&ATTRIBUTEId=com.ibm.team.workitem.attribute.category&includeCount=true&projectAreaItemId=%s",queryItemId,projectAreaItemId);
        
        params = String.format("queryItemId=%s&ATTRIBUTEId=com.ibm.team.workitem.attribute.priority&includeCount=true&projectAreaItemId=%s",queryItemId,projectAreaItemId);
        
        return null;
    }
}
