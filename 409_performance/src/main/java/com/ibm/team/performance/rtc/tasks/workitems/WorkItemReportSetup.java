/*
 * Looks up a report and a report query already present in the project area and stores them,
 * together with the report manager and report REST service, in userState for WorkItemRenderReport.
 * The search starts at the root folders, goes into the children of the last root, and pairs the
 * last fetched report with the last folder found; when that yields nothing under a root with no
 * children, it scans every root and report pair. The task throws unless some branch found a query,
 * and does nothing when REPORTS_ENABLE is false.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.internal.service.IReportRestService;
import com.ibm.team.reports.common.service.IReportService;
import com.ibm.team.repository.client.util.IClientLibraryContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *      Looks up an existing report, report query and report folder
 *      and fails if none are set up.
 * 
 */
@SuppressWarnings("restriction")
public class WorkItemReportSetup extends WorkItemUtils 
{

    /**
     * Set true only in branches that store both a shared report and a shared query; it decides
     * whether run ends by throwing.
     */
    private Boolean setup = false;
    
    @Override
    protected String run(String[] args) throws Exception 
    {

        if (!Configuration.getBoolean("REPORTS_ENABLE")) 
        {
            infoLog(LogLevel.ALWAYS, new StringBuilder(this.getClass().getSimpleName()).append(" disabled by REPORTS_ENABLE").toString());
            return null;
        }
        
        if (repo == null)
        {
            repo = userState.teamRepository;
        }
        
        
        // -------------------------------------------------------------------------------------------------------------------------------------------
        //  Report Setup
        //--------------------------------------------------------------------------------------------------------------------------------------------
        
        
        List<String> sharedReportIds = new ArrayList<String>();
        
        // The managers are stored before the search, so userState holds them even when setup later
        // throws.
        userState.reportManager = (IReportManager)repo.getClientLibrary(IReportManager.class);
        // The repository is cast to IClientLibraryContext to reach service interfaces; restManager
        // is what WorkItemRenderReport posts through.
        userState.restManager = (IReportRestService)((IClientLibraryContext) repo).getServiceInterface(IReportRestService.class);
        IReportService reportService = (IReportService) ((IClientLibraryContext) repo).getServiceInterface(IReportService.class);
        
        
        // Root folders for the logged-in contributor in the project area; an empty array skips the
        // whole search and leaves setup false.
        IFolderDescriptor[] roots= reportService.fetchRootFolderDescriptors(repo.loggedInContributor(), userState.projectArea, null, 1);
        if (roots.length > 0) 
        {
            infoLog(LogLevel.FINER,"Folder found");
            // Only the children of the last root are fetched.
            IFolderDescriptor[] insideRoot = reportService.fetchFolderDescriptors(repo.loggedInContributor(), userState.projectArea, null, roots[roots.length-1], 1);
            if (insideRoot.length > 0) 
            {
                infoLog(LogLevel.FINER,"Folder found");
                
                // Look for report
                IReportDescriptor[] reports = reportService.fetchReportDescriptors(repo.loggedInContributor(), userState.projectArea, null, null, null, 1);
                // With reports present, queries are sought for the last report inside the last
                // child folder.
                if (reports.length > 0) 
                {
                    infoLog(LogLevel.FINER,"Report found");
                    
                    IReportQueryDescriptor[] queries = reportService.fetchQueryDescriptors(repo.loggedInContributor(), userState.projectArea, null, reports[reports.length-1], insideRoot[insideRoot.length-1], 1);
                    if (queries.length > 0)
                    {
                        infoLog(LogLevel.FINER,"Report query found");
                        setup = true;
                        userState.sharedReport = reports[reports.length-1];
                        // This branch keeps the first query found, while the other two branches
                        // keep the last.
                        userState.sharedQuery =  queries[0];
                    } else 
                    {
                        infoLog(LogLevel.FINER,"No query found");
                    
                    }
                }   else 
                {
                    infoLog(LogLevel.FINER,"No report found");

                }
            } else 
            {
                infoLog(LogLevel.FINER,"No child found");
                // No child folders: the same report fetch, then queries for the last report within
                // the last root itself.
                IReportDescriptor[] reports = reportService.fetchReportDescriptors(repo.loggedInContributor(), userState.projectArea, null, null, null, 1);
                if (reports.length > 0) 
                {
                    infoLog(LogLevel.FINER,"Report found");
                    
                    IReportQueryDescriptor[] queries = reportService.fetchQueryDescriptors(repo.loggedInContributor(), userState.projectArea, null, reports[reports.length-1], roots[roots.length-1], 1);
                    if (queries.length > 0)
                    {
                        infoLog(LogLevel.FINER,"Report query found");
                        setup = true;
                        userState.sharedReport = reports[reports.length-1];
                        userState.sharedQuery =  queries[queries.length-1];
                    } else
                    {
                        // Search every root folder and report pair for a query
                        for ( int x=0; x < roots.length; x++) {
                            // Nested scan over every root and report pair, taking the first pair
                            // that has queries. Example: with 2 roots and 3 reports the pairs are
                            // tried as root 0 with reports 0, 1 and 2, then root 1 with reports 0,
                            // 1 and 2.
                            for ( int y=0; y < reports.length; y++) {
                                queries = reportService.fetchQueryDescriptors(repo.loggedInContributor(), userState.projectArea, null, reports[y], roots[x], 1);
                                if (queries.length > 0){
                                    setup = true;
                                    userState.sharedReport = reports[y];
                                    userState.sharedQuery =  queries[queries.length-1];
                                    // Setting both indexes to their array lengths makes both loop
                                    // conditions fail after the increments, so the scan stops at
                                    // the first match.
                                    x = roots.length;
                                    y = reports.length;
                                    }
                                
                            }
                        }
                        
                        infoLog(LogLevel.FINER,"No query found");

                    }
                }
                
            }
        }   else 
        {
            infoLog(LogLevel.FINER,"No root found");

        }
        
        // -------------------------------------------------------------------------------------------------------------------------------------------
        //  Report  End
        //--------------------------------------------------------------------------------------------------------------------------------------------
        
        if (!setup) 
        {
            // Thrown when no branch found a query, so a run without prepared reports fails instead
            // of leaving the shared report unset.
            throw new Exception("Reports are not already set up");
        }
        
        return null;
    }
}
