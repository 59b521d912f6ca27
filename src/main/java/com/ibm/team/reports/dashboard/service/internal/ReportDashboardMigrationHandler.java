package com.ibm.team.reports.dashboard.service.internal;

import com.ibm.team.dashboard.common.IPreference;
import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.service.AbstractViewletMigrationHandler;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.query.IBaseFolderDescriptorQueryModel;
import com.ibm.team.reports.common.query.IBaseReportDescriptorQueryModel;
import com.ibm.team.reports.common.util.ResultIterator;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;

/**
 * Migration handler for report viewlets.
 */
public class ReportDashboardMigrationHandler extends AbstractViewletMigrationHandler {
    
    // Logger
    public static final Log LOGGER = LogFactory.getLog("com.ibm.team.reports"); //$NON-NLS-1$

    // Parameter names used by reports
    private static final String PARAM_TEAM_AREA_NAME = "TeamAreaName"; //$NON-NLS-1$
    /**
     * These values must match parameter names in the report design, because they become keys in
     * the descriptor's parameter map.
     */
    private static final String PARAM_BUILD_TYPE_ID = "BuildTypeId"; //$NON-NLS-1$
    private static final String PARAM_WHICH_BUILDS = "WhichBuilds"; //$NON-NLS-1$
    private static final String PARAM_INTERVAL = "Interval"; //$NON-NLS-1$
    private static final String PARAM_COMPONENT = "Component"; //$NON-NLS-1$
    private static final String PARAM_CATEGORY = "Category"; //$NON-NLS-1$
    private static final String PARAM_SEVERITY = "Severity"; //$NON-NLS-1$
    private static final String PARAM_INCLUDE_INCOMPLETE_BUILDS = "IncludeIncompleteBuilds"; //$NON-NLS-1$
    
    // Map from report ids to maps of viewlet parameter names and report parameter names 
    private static final Map<String, Map<String, String>> reportIDsToParams = new HashMap<String, Map<String,String>>();
    
    // Static lists of parameters used by reports
    private static final String buildReportParams[] = { 
        "team", PARAM_TEAM_AREA_NAME, //$NON-NLS-1$
        "definition", PARAM_BUILD_TYPE_ID, //$NON-NLS-1$
        "duration", PARAM_WHICH_BUILDS, //$NON-NLS-1$
        "incomplete", PARAM_INCLUDE_INCOMPLETE_BUILDS //$NON-NLS-1$
    };
    
    /**
     * Arrays hold pairs: the viewlet preference id, then the report parameter name. An odd length
     * makes createReportParamsMap return null.
     */
    private static final String testsReportParams[] = { 
        "team", PARAM_TEAM_AREA_NAME, //$NON-NLS-1$
        "definition", PARAM_BUILD_TYPE_ID, //$NON-NLS-1$
        "component", PARAM_COMPONENT //$NON-NLS-1$
    };
    
    private static final String codeReportParams[] = { 
        "team", PARAM_TEAM_AREA_NAME, //$NON-NLS-1$
        "definition", PARAM_BUILD_TYPE_ID, //$NON-NLS-1$
        "component", PARAM_COMPONENT, //$NON-NLS-1$
        "duration", PARAM_WHICH_BUILDS, //$NON-NLS-1$
        "incomplete", PARAM_INCLUDE_INCOMPLETE_BUILDS //$NON-NLS-1$
    };
    
    private static final String scrumReportParams[] = { 
        "team", PARAM_TEAM_AREA_NAME, //$NON-NLS-1$
        "interval", PARAM_INTERVAL //$NON-NLS-1$
    };
    
    private static final String workItemReportParams[] = { 
        "team", PARAM_TEAM_AREA_NAME, //$NON-NLS-1$
        "category", PARAM_CATEGORY, //$NON-NLS-1$
        "interval", PARAM_INTERVAL //$NON-NLS-1$
    };
    
    private static final String workItemSeverityReportParams[] = { 
        "team", PARAM_TEAM_AREA_NAME, //$NON-NLS-1$
        "category", PARAM_CATEGORY, //$NON-NLS-1$
        "interval", PARAM_INTERVAL, //$NON-NLS-1$
        "severity", PARAM_SEVERITY //$NON-NLS-1$
    };
    
    private static final String workItemDeferredReportParams[] = { 
        "team", PARAM_TEAM_AREA_NAME, //$NON-NLS-1$
        "category", PARAM_CATEGORY, //$NON-NLS-1$
        "interval", PARAM_INTERVAL //$NON-NLS-1$
    };
    
    static {
        // initialize report parameter maps.
        
        // Build reports
        reportIDsToParams.put("build.MicroBuildHealth", createReportParamsMap(buildReportParams)); //$NON-NLS-1$
        // Each report id gets its own map built from the shared array, so changing one map does
        // not affect the others.
        reportIDsToParams.put("build.MicroBuildDuration", createReportParamsMap(buildReportParams)); //$NON-NLS-1$

        // Test reports
        reportIDsToParams.put("build.MicroFrequentTestFailures", createReportParamsMap(testsReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("build.MicroFrequentTestRegressions", createReportParamsMap(testsReportParams)); //$NON-NLS-1$
        
        // Code Reports
        reportIDsToParams.put("build.MicroJUnitTests", createReportParamsMap(codeReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("build.MicroJUnitFailures", createReportParamsMap(codeReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("build.MicroCompilationWarnings", createReportParamsMap(codeReportParams)); //$NON-NLS-1$
        
        // Scrum reports        
        reportIDsToParams.put("workitems.MicroBurndown", createReportParamsMap(scrumReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("workitems.MicroStoryPoints", createReportParamsMap(scrumReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("workitems.MicroEstimatedVsActualWork", createReportParamsMap(scrumReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("workitems.MicroTeamVelocity", createReportParamsMap(scrumReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("workitems.MicroWorkItemComparison", createReportParamsMap(scrumReportParams)); //$NON-NLS-1$
        
        // Work item reports       
        reportIDsToParams.put("workitems.MicroBlockingWorkItems", createReportParamsMap(workItemReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("workitems.MicroClosedWorkItemsByPriority", createReportParamsMap(workItemReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("workitems.MicroOpenWorkItemsByPriority", createReportParamsMap(workItemReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("workitems.MicroOpenVsClosedWorkItems", createReportParamsMap(workItemReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("workitems.MicroOpenWorkItemsByType", createReportParamsMap(workItemReportParams)); //$NON-NLS-1$
        reportIDsToParams.put("workitems.MicroNewWorkItemsBySeverity", createReportParamsMap(workItemReportParams)); //$NON-NLS-1$
        
        // Work item severity reports        
        reportIDsToParams.put("workitems.MicroClosedWorkItemsDaily", createReportParamsMap(workItemSeverityReportParams)); //$NON-NLS-1$

        // Work item deferred reports
        reportIDsToParams.put("workitems.MicroDeferredWorkItems", createReportParamsMap(workItemDeferredReportParams)); //$NON-NLS-1$               
    }
   
    /**
     * Creates a report parameter map from the specified string array.
     * @param strings The array of strings containing name value pairs organized in repeating 
     * name, value, ... format. This map's key-value pairs are the viewlet parameter names
     * and report parameter names, respectively.
     * @return The map.
     */
    private static Map<String, String> createReportParamsMap(String strings[]) {
        // check to ensure array length is an even number
        if((strings.length & 0x1) != 0) {
            LOGGER.error("Attempt to create report parameter map with odd number of entries: " + Arrays.toString(strings)); //$NON-NLS-1$
            // Returning null stores a null map for the report id. migrateViewlet then treats that
            // report as unknown.
            return null;
        }
        
        // create the map
        Map<String, String> result = new HashMap<String, String>();
        // The array length is even here, so the bound length-1 still reaches the last pair. For
        // length 4, i takes 0 and 2.
        for(int i=0; i<strings.length-1; i+=2) {
            result.put(strings[i], strings[i+1]);
        }
        return result;
    }
    
    public ReportDashboardMigrationHandler() {
    }
    
    @Override
    public IViewlet preSave(IViewlet viewlet) {
        // Only viewlets whose definition id has one of these prefixes are migrated. A null result
        // from migrateViewlet marks a failed migration.
        if (viewlet.getDefinitionId().startsWith("com.ibm.team.reports.viewlet") || //$NON-NLS-1$
            viewlet.getDefinitionId().startsWith("com.ibm.team.dashboard.viewlets.web.trendReport") || //$NON-NLS-1$
            viewlet.getDefinitionId().startsWith("com.ibm.team.dashboard.viewlets.web.reports")) { //$NON-NLS-1$
            
            return migrateViewlet(viewlet);
        } else {
            LOGGER.info("Skipping viewlet with defn id: " + viewlet.getDefinitionId());   //$NON-NLS-1$
            return viewlet;
        }
    }
    
    /**
     * Migrates the specified viewlet from using a predetermined set of report query 
     * parameters as viewlet preferences to using a custom report query descriptor.
     * @param viewlet The viewlet to migrate.
     * @return The migrated viewlet. Null if there was a problem during migration.
     */
    private IViewlet migrateViewlet(IViewlet viewlet) {

        // The descriptor is created first so its parameter map can be filled while the preferences
        // are scanned. Its item id is already usable at the reportQueryUUID step, before it is
        // saved.
        IReportQueryDescriptor reportQueryDescriptor = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE.createItem();
        
        List<IPreference> prefs = viewlet.getPreferences();
        List<IPreference> newPrefs = new ArrayList<IPreference>();

        // report: the report to display
        String reportId = null;
        // BuildTypeId: identifier of the build type/definition id
        // TeamAreaName: name of the project area
        // Interval: value used for filtering data. Interval depends on the specific report.
        // category: report category used for filtering data. Depedends on specific report.
                       
        // get the report id and report params
        IPreference lastPref = null;
        // First pass. If a reportQueryUUID preference is present, the viewlet was already migrated
        // and is returned unchanged, which makes repeated preSave calls harmless. If several
        // "report" preferences exist, the last one sets reportId, but all of them are kept in
        // newPrefs.
        for (IPreference pref : prefs) {
            if (pref.getId().equals("report")) { //$NON-NLS-1$
                reportId = pref.getValue();
                newPrefs.add(pref);
            } else if (pref.getId().equals("reportQueryUUID")) { //$NON-NLS-1$
                return viewlet;
            }
        }

        // A viewlet without a "report" preference cannot be mapped and fails migration.
        if (reportId == null) {
            LOGGER.warn("Unable to get report id for viewlet: " + viewlet.getDefinitionId()); //$NON-NLS-1$
            return null;
        }
        Map<String, String> reportParams = reportIDsToParams.get(reportId);
        // This also catches ids whose map came out null from an odd-length parameter array, so
        // such reports fail migration with this message.
        if(reportParams == null) {
            LOGGER.warn("Unable to locate report with id: " + reportId); //$NON-NLS-1$
            return null;
        }
        
        // The project area is resolved before any service lookup or save, so a detached viewlet
        // fails without side effects.
        IProjectAreaHandle projectArea = getProjectArea(viewlet);
        if (projectArea == null) {
            LOGGER.warn("Project area is null for viewlet : " + viewlet.getDefinitionId()); //$NON-NLS-1$
            return null;
        }

        // Second pass. Every non-report preference must have a mapping, or the whole migration
        // returns null. Parameters already put into the descriptor are discarded with it, since
        // nothing has been saved yet.
        for (IPreference pref : prefs) {
            if(pref.getId().equals("report")) { //$NON-NLS-1$
                continue;
            }
            
            // check if the parameter name is null. A null parameter name indicates that
            // the report design file doesn't contain the specified report parameter that 
            // we attempt to migrate already exists.
            String repName = reportParams.get(pref.getId());
            if(repName == null) {
                LOGGER.warn("Report design file parameter name does not exist for preference: " + pref.getId()); //$NON-NLS-1$
                return null;
            }
            
            // Each comma-separated value is quoted on its own, so "a,b" becomes "'a','b'" and a
            // single "x" becomes "'x'". String.split drops trailing empty pieces, so "a," gives
            // "'a'" while "" gives "''".
            String repValue = null;
            // split parameters to allow multi-value fields to be preserved
            repValue = join(encloseWithQuotes(pref.getValue().split(",")), ","); //$NON-NLS-1$ //$NON-NLS-2$
            
            // Only a value that is exactly "<<All>>" is cleared to the empty string. "<<All>>,x"
            // is kept as "'<<All>>','x'".
            if (repValue.equals("'<<All>>'")) { //$NON-NLS-1$
                repValue = ""; //$NON-NLS-1$
            }
            reportQueryDescriptor.getParameters().put(repName, repValue);
            lastPref = pref;
        }

        // Only "report" preferences were present, so there is nothing to move into a descriptor.
        if (lastPref == null) {
            // no parameters to migrate
            return viewlet;
        }

        IRepositoryItemService itemService = getItemService();
        IInternalReportService reportService = getReportService();
        
        // try to fetch the specified report
        IReportDescriptor report = null;
        // An ItemNotFoundException is thrown when no matching report exists. Swallowing it leaves
        // report null, and the null check below handles that case.
        try {
            report = getReportDescriptor(projectArea, reportId);
        } catch (TeamRepositoryException e) {
            // should be caught below
        }

        if (report == null) {
            LOGGER.info("Unable to locate report: " + reportId); //$NON-NLS-1$
            return null;
        }

        IItemHandle itemHandle = getScopeItem(viewlet);
        if (itemHandle == null)
            return null;

        // The preferences are rewritten only after the report and the scope item have been found.
        // Earlier failures therefore return null with the viewlet's preference list untouched. The
        // last migrated parameter preference is reused to carry reportQueryUUID, so its old id and
        // value are overwritten.
        lastPref.setId("reportQueryUUID"); //$NON-NLS-1$
        lastPref.setValue(reportQueryDescriptor.getItemId().getUuidValue());
        newPrefs.add(lastPref);
        // Empties the list returned by getPreferences and refills it with the report preference(s)
        // followed by reportQueryUUID. Every other parameter preference is dropped, because its
        // value now lives in the descriptor's parameter map.
        prefs.removeAll(prefs);
        prefs.addAll(newPrefs);

        // fetch or create folder descriptor
        IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE
                .createItemHandle(Contributor.ADMIN_UUID, null);
        // The owner defaults to the admin contributor and the process area to the project area. A
        // contributor-scoped dashboard overrides the owner, and a team or project area scope
        // overrides the process area.
        IProcessAreaHandle processArea = projectArea;

        if (itemHandle instanceof IContributorHandle) {
            contributorHandle = (IContributorHandle) itemHandle;
        } else if (itemHandle instanceof IProcessAreaHandle) {
            processArea = (IProcessAreaHandle) itemHandle;
        }

        // TODO: i18n
        reportQueryDescriptor.setName(viewlet.getTitle());
        reportQueryDescriptor.setDescription(viewlet.getTitle());
        reportQueryDescriptor.setReport((IReportDescriptorHandle) report.getItemHandle());

        IFolderDescriptor folder = null;
        String folderName = reportService.getSharedReportsFolder().getName();
        try {
            // An ItemNotFoundException means no such root folder exists. The null folder then
            // leads to one being created and saved.
            folder = getRootFolderDescriptor(processArea, folderName);
        } catch (TeamRepositoryException e) {
            // should be caught below
        }

        // The folder is saved before the descriptor, so the descriptor can reference it.
        if (folder == null) {
            folder = (IFolderDescriptor) IFolderDescriptor.ITEM_TYPE.createItem();
            folder.setName(folderName);
            folder.setup(projectArea, processArea, contributorHandle, true);
            try {
                itemService.saveItemInTxn(folder);
            } catch (TeamRepositoryException e) {
                LOGGER.warn("Unable to save viewlet folder descriptor for viewlet id: " + viewlet.getDefinitionId(), e); //$NON-NLS-1$
                return null;
            }
        }
        reportQueryDescriptor.setFolder(folder);
        // The context is always the project area, whatever the dashboard scope is.
        reportQueryDescriptor.setContextId(projectArea.getItemId());

        // store the report
        try {
            // This is the only point where the query descriptor is persisted.
            itemService.saveItemInTxn(reportQueryDescriptor);
        } catch (TeamRepositoryException e) {
            LOGGER.warn("Unable to save viewlet query descriptor for viewlet id: " + viewlet.getDefinitionId(), e); //$NON-NLS-1$
            return null;
        }

        return viewlet;
    }
    
    /**
     * Gets the project area associated with this viewlet.
     * @param viewlet The viewlet that can be migrated.
     * @return The project area for the viewlet.
     */
    private IProjectAreaHandle getProjectArea(IViewlet viewlet) {
        // The containment chain is viewlet, then column, then page, then dashboard. Each level is
        // checked before its container is read.
        EObject viewletEObject = (EObject) viewlet;
        if (viewletEObject == null) {
            LOGGER.warn("viewletEObject is null"); //$NON-NLS-1$
            return null;
        }
        
        EObject columnEObject = (EObject) viewletEObject.eContainer();
        if (columnEObject == null) {
            LOGGER.warn("columnEObject is null"); //$NON-NLS-1$
            return null;
        }
        
        EObject viewletPageEObject = (EObject) columnEObject.eContainer();
        if (viewletPageEObject == null) {
            LOGGER.warn("viewletPageEObject is null"); //$NON-NLS-1$
            return null;
        }
        
        Dashboard dashboard = (Dashboard) viewletPageEObject.eContainer();

        try {
            IRepositoryItemService itemService = getItemService();
            // Only the projectArea property is loaded, which is all getProjectArea needs.
            IProcessArea processArea = (IProcessArea) itemService.fetchItem(dashboard.getProcessArea(), new String[] { "projectArea" }); //$NON-NLS-1$
            return processArea.getProjectArea();
        } catch (TeamRepositoryException e) {
            LOGGER.warn("Unable to fetch project area for viewlet: ", e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Gets the scope item that this viewlet is stored in.
     * @param viewlet The viewlet that can be migrated.
     * @return An item handle to the scope item. May be one of the following: 
     * {@link IContributorHandle} for contributor dashboard scope, {@link IProcessAreaHandle} for team area scope,
     * or {@link IProjectAreaHandle} for project are scope.
     */
    private IItemHandle getScopeItem(IViewlet viewlet) {
        EObject viewletEObject = (EObject) viewlet;
        if (viewletEObject == null) {
            LOGGER.warn("viewletEObject is null"); //$NON-NLS-1$
            return null;
        }
        
        EObject columnEObject = (EObject) viewletEObject.eContainer();
        if (columnEObject == null) {
            LOGGER.warn("columnEObject is null"); //$NON-NLS-1$
            return null;
        }
        
        EObject viewletPageEObject = (EObject) columnEObject.eContainer();
        if (viewletPageEObject == null) {
            LOGGER.warn("viewletPageEObject is null"); //$NON-NLS-1$
            return null;
        }
        
        Dashboard dashboard = (Dashboard) viewletPageEObject.eContainer();

        try {
            IRepositoryItemService itemService = getItemService();
            // The runtime type of the returned handle decides the folder's owner or process area
            // in migrateViewlet.
            return itemService.fetchItem(dashboard.getScopeItem(), IRepositoryItemService.COMPLETE).getItemHandle();
        } catch (TeamRepositoryException e) {
            LOGGER.warn("Unable to fetch scope item for viewlet: ", e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     *  Gets the report descriptor corresponding to the specified report id and project area.
     *  @param projectArea The project area in which the report should be found.
     *  @param reportId The report id.
     *  @return The report descriptor that matches the specified parameters.
     *  @throws TeamRepositoryException
     *  @throws IllegalArgumentException If the specified report id is null.
     */
    private IReportDescriptor getReportDescriptor(IProjectAreaHandle projectArea, String reportId) throws TeamRepositoryException {
        if (reportId == null) {
            throw new IllegalArgumentException("Report id must not be null"); //$NON-NLS-1$
        }
                
        IQueryService queryService = getQueryService();
        IBaseReportDescriptorQueryModel.IReportDescriptorQueryModel model = IBaseReportDescriptorQueryModel.IReportDescriptorQueryModel.ROOT;
        IItemQuery queryModel = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        List<String> queryArgs = new ArrayList<String>();
        queryArgs.add(reportId);
        
        queryModel.filter(model.id()._eq(queryModel.newStringArg()));
        // The single string argument binds to the newStringArg placeholder in the filter.
        ResultIterator resultIter = new ResultIterator(queryService, queryModel, queryArgs.toArray(new Object[queryArgs.size()]));  
        IRepositoryItemService itemService = getItemService();
        IReportDescriptor report = null;
        while(resultIter.hasNext()) {
            report = (IReportDescriptor) itemService.fetchItem(resultIter.next(), IRepositoryItemService.COMPLETE);
            // Non-shared reports are skipped. Of the shared ones with this id, the first whose
            // process area belongs to the given project area wins. Each candidate costs two
            // fetches.
            if (report.isShared()) {
                IProcessArea pa = (IProcessArea) itemService.fetchItem(report.getProcessArea(), IRepositoryItemService.COMPLETE);
                if(projectArea.sameItemId(pa.getProjectArea())) {
                    return report;
                }
            }
        }
        
        // Callers rely on this exception, not a null return, to signal no match.
        throw new ItemNotFoundException("Report descriptor not found for: " + reportId);          
    }

    /**
     * Gets the root shared folder descriptor for the in the specified process area with the specified name.
     * @param processArea The process area in which to find for the folder.
     * @param name The name of the shared folder.
     * @return The folder descriptor.
     * @throws TeamRepositoryException
     */
    private IFolderDescriptor getRootFolderDescriptor(IProcessAreaHandle processArea, String name) throws TeamRepositoryException {
        IQueryService queryService = getQueryService();
        IBaseFolderDescriptorQueryModel.IFolderDescriptorQueryModel model = IBaseFolderDescriptorQueryModel.IFolderDescriptorQueryModel.ROOT;
        IItemQuery queryModel = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        
        // All root folders in the repository are queried, then filtered in memory by shared flag,
        // name and exact process area. A folder held by a team area is not found when searching in
        // the project area.
        queryModel.filter(model.parent()._isNull());
        ResultIterator resultIter = new ResultIterator(queryService, queryModel, new Object[] { });  
        IRepositoryItemService itemService = getItemService();
        IFolderDescriptor folder = null;
        while(resultIter.hasNext()) {
            folder = (IFolderDescriptor) itemService.fetchItem(resultIter.next(), IRepositoryItemService.COMPLETE);
            if (folder.isShared() && name.equals(folder.getName()) && processArea.sameItemId(folder.getProcessArea())) {
                return folder;
            }
        }

        throw new ItemNotFoundException("Folder descriptor not found for: " + name);   
    }
    
    /**
     * Joins an array of strings with a specified delimiter.
     * @param ary The array of strings to join.
     * @param delim The delimiter to use to separate each string.
     * @return The joined string.
     */
    private static String join(String[] ary, String delim) {
        
        StringBuffer result = new StringBuffer();
        int len = ary.length;
        for(int i=0; i<len-1; i++) {
            result.append(ary[i]);
            result.append(delim);
        }
        // An empty array yields "", and a one-element array yields that element with no delimiter.
        if(ary.length > 0) {
            result.append(ary[len-1]);
        }
        
        return result.toString();
    }
    
    /**
     * Encloses each string in the specified array with single quotes.
     * @param ary The array of strings.
     * @return A new string array with each string from the specified array
     * enclosed by single quotes.
     */
    private static String[] encloseWithQuotes(String[] ary) {
        String[] result = new String[ary.length];
        for(int i=0; i<result.length; i++) {
            // Embedded quotes are not escaped.
            result[i] = '\'' + ary[i] + '\'';
        }
        return result;
    }
    
    // Accessor methods for repository services.
    
    private final IRepositoryItemService getItemService() {
        // The service is looked up on every call, and nothing is cached.
        return (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService(IRepositoryItemService.class);
    }
    
    private final IQueryService getQueryService() {
        return (IQueryService) TeamServiceRegistry.INSTANCE.getService(IQueryService.class);
    }
    
    private final IInternalReportService getReportService() {
        return (IInternalReportService) TeamServiceRegistry.INSTANCE.getService(IInternalReportService.class);
    }
}
