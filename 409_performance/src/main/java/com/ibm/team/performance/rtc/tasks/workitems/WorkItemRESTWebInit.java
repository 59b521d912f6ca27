/*
 * Replays the web UI start-up traffic for a logged-in user as a series of GETs whose responses
 * successively replace the inherited response field. The post30 flag picks one of two sequences:
 * the default sends the identity check, the initialization data and the serverInfo2 status calls,
 * while the other sends webInitializer, dashboard and serverInfo in that order. A project area
 * must already be in userState, as the error message says WorkItemSetup has to be called first.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;

public class WorkItemRESTWebInit extends WorkItemUtils {

    /**
     * Instance field, true by default, so the post30 sequence runs unless it is set false before
     * run.
     */
    Boolean post30 = true;
    @Override
    protected String run(String[] args) throws Exception {

        // Checked up front because dashboard reads the project area's name and item id.
        if (userState.projectArea == null) {
            throw new Exception("WorkItemSetup must be called first");
        }
        
        // Cleared so that a body from an earlier run does not linger if the first request throws.
        response = "";
        
        if (post30) {
            // Both requests on this path send an empty parameter string.
            response = httpGet("/authenticated/identity", "");
            
            response = httpGet("/service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService/initializationData", "");
            serverInfo2();
        }
        else {
            webInitializer();
    
            dashboard();
    
            serverInfo();
        }
        
        
        return null;
    }


    /**
     * Calls j_security_check on the initializer service, then requests the initialization data
     * three times in a row; only the third response stays in response.
     */
    public void webInitializer() throws Exception {
        response = httpGet(
                "/service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService/j_security_check", "");

        for (int x = 0; x < 3; x++) {
            response = httpGet(
                    "/service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService/initializationData", "");
        }

    }

    /**
     * Requests the left navigation, the default dashboard and the dashboard for the project area,
     * passed by name, then one viewlet definition per request for headline, description,
     * bookmarks, status, teams and feed, then the project area's descriptions by item id and
     * finally a feed. Because each call replaces response, the feed result is what remains when
     * this method returns.
     */
    public void dashboard() throws Exception {
        response = httpGet(
                "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService/leftNavInfo", 
                String.format("projectAreaName=%s", userState.projectArea.getName()));
        
        response = httpGet(
                "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService/defaultDashboardHref", 
                String.format("projectName=%s", userState.projectArea.getName()));
        
        response = httpGet(
                "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService/dashboard", 
                String.format("projectName=%s", userState.projectArea.getName()));
        
        // Six separate requests, each carrying a single viewlet definition id.
        response = httpGet(
                "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService/viewletDefinitions", 
                "definitionIds=com.ibm.team.dashboard.viewlets.web.headline");
        
        response = httpGet(
                "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService/viewletDefinitions", 
                "definitionIds=com.ibm.team.dashboard.viewlets.web.description");
        
        response = httpGet(
                "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService/viewletDefinitions", 
                "definitionIds=com.ibm.team.dashboard.viewlets.web.bookmarks");
        
        response = httpGet(
                "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService/viewletDefinitions", 
                "definitionIds=com.ibm.team.dashboard.viewlets.web.status");
        
        response = httpGet(
                "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService/viewletDefinitions", 
                "definitionIds=com.ibm.team.dashboard.viewlets.web.teams");
        
        response = httpGet(
                "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService/viewletDefinitions", 
                "definitionIds=com.ibm.team.dashboard.viewlets.web.feed");
        
        //--------------------------------------------------------------------------------------------
        
        
        response = httpGet(
                "/service/com.ibm.team.dashboard.viewlets.service.internal.description.IDescriptionService/descriptionsForProcessArea", 
                String.format("scope=PROJECT_AREA&scopeItemId=%s", userState.projectArea.getItemId().getUuidValue()));
        
        //--------------------------------------------------------------------------------------------
        // Feed viewlet request for an external blog feed (URL-encoded in the parameters)

        response = httpGet(
                "/service/com.ibm.team.dashboard.viewlets.service.internal.feed.IFeedService/feed", 
                "url=https%3A%2F%2Fjazz.net%2Fblog%2Findex.php%2Ffeed%2F&user=" + userState.details.username + "&password=" + userState.details.password + "&count=15" + "&entries=true" + "&feedInfo=true");

    }

    /**
     * Used by the pre-3.0 path: server info and then license info only.
     */
    public void serverInfo() throws Exception {

        response = httpGet("/service/com.ibm.team.repository.service.internal.IServerStatusRestService/serverInfo", "");
        
        response = httpGet("/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/licenseInfo", "");

    }
    
    /**
     * Used by the post30 path: server info, component status, database status, the configured
     * server URI and license info, in that order.
     */
    public void serverInfo2() throws Exception {   
        response = httpGet("/service/com.ibm.team.repository.service.internal.IServerStatusRestService/serverInfo", "");
        
        response = httpGet("/service/com.ibm.team.repository.service.internal.IServerStatusRestService/componentsAndStatus", "");
        
        response = httpGet("/service/com.ibm.team.repository.service.internal.IServerStatusRestService/databaseStatus", "");
        
        response = httpGet("/service/com.ibm.team.repository.service.IServerDescriptionRestService/configuredJazzTeamServerURI", "");
        
        response = httpGet("/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/licenseInfo", "");
                            
    }
}
