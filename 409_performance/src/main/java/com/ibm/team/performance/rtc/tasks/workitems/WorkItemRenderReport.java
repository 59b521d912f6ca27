/*
 * Renders the report and report query that WorkItemReportSetup stored in userState, posting the
 * request through the shared report REST manager and logging the rendered output at FINEST. It
 * does nothing when REPORTS_ENABLE is false, and falls back to userState.teamRepository when no
 * repository has been set.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.internal.service.IReportRestService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * 
 *      Renders the shared report with the shared report query.
 *      Fails if either of them has not been set.
 * 
 */
@SuppressWarnings("restriction")
public class WorkItemRenderReport  extends WorkItemUtils {
    

    @Override
    protected String run(String[] args) throws Exception {
        
        // Checked first, so a disabled run returns before touching the repository or any shared
        // state.
        if (!Configuration.getBoolean("REPORTS_ENABLE")) {
            infoLog(LogLevel.ALWAYS, new StringBuilder(this.getClass().getSimpleName()).append(" disabled by REPORTS_ENABLE").toString());
            return null;
        }
        
        if (repo == null) {
            repo = userState.teamRepository;
        }
        

        IReportQueryDescriptor query = userState.sharedQuery;
        IReportDescriptor report = userState.sharedReport;
        
        // See IReportRestService.ParamsGetRenderedReport
        
        IReportRestService.ParamsGetRenderedReport  reportParams = new IReportRestService.ParamsGetRenderedReport();
        reportParams.urlPrefix = repo.getRepositoryURI();
        reportParams.serverURL = "/service/com.ibm.team.reports.common.internal.service.IReportRestService" + "renderReport";
        
        // Thrown after the URL fields are filled in but before any item id is read, since
        // getItemId on a null descriptor would fail.
        if (query == null || report == null) {
            throw new TeamRepositoryException("Null value for report or query...");
        }
        reportParams.queryUUID = query.getItemId().getUuidValue();
        reportParams.reportUUID = report.getItemId().getUuidValue();
        // The project area is passed by its context id, while the report and query are passed by
        // their item ids.
        reportParams.projectAreaUUID = userState.projectArea.getContextId().getUuidValue();                
        // Neither a cached rendering nor archived items are requested.
        reportParams.getCached = false;
        reportParams.showArchived = false;
        // userState.restManager is set by WorkItemReportSetup, so that task must run earlier on
        // the same user state.
        String output = userState.restManager.postRenderReport(reportParams);
        infoLog(LogLevel.FINEST, output);
        return null;
    }
}
