/*
 * Opens build results in the workbench from report URLs that contain the view-build marker.
 * handlesURL accepts such URLs, and handleURL pulls the project area, team area and build label
 * parameters out of the URL. It resolves the team area names to item ids through the report
 * manager, then builds a build-result query filtered by process area and label. Each query
 * argument is created alongside its value, so the two lists stay in step. The query is run through
 * the inherited handleItems, which passes each match to a callback that opens it with the build
 * UI.
 */
package com.ibm.team.reports.build.ide.ui.internal;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.util.Util;
import com.ibm.team.reports.ide.ui.ReportEditor;
import com.ibm.team.reports.ide.ui.ReportURLHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Handles a URL to open a build result
 */
public class ViewBuildHandler extends ReportURLHandler {
    /**
     * Marker used twice: handlesURL searches for it anywhere in the URL, and handleURL passes it
     * to getMultipleParameters to extract the parameters.
     */
    private static final String VIEW_BUILD = "com.ibm.team.reports.viewBuild"; //$NON-NLS-1$
    /**
     * Parameter keys read from the map that getMultipleParameters returns; each value may name
     * several entries and is split by Util.tokenizeAndDecode.
     */
    private static final String PROJECT_AREA_NAME = "ProjectAreaName"; //$NON-NLS-1$
    private static final String TEAM_AREA_NAME = "TeamAreaName"; //$NON-NLS-1$
    private static final String BUILD_LABEL = "BuildLabel"; //$NON-NLS-1$

    /**
     * @see com.ibm.team.reports.ide.ui.ReportURLHandler#handlesURL(String)
     */
    @Override
    public boolean handlesURL(String url) {
        // A null URL yields false, and because the match is a substring test, the marker can sit
        // anywhere in the URL.
        if (url != null && url.contains(VIEW_BUILD)) {
            return true;
        }
        return false;
    }

    /**
     * Handle the URL to open the build result
     * @param workbenchPage Workbench page to use if the editor needs to open the item
     * @param editor Reference editor from which the item was invoked
     * @param url URL to handle
     * @return <code>true</code> if we found and opened the item, <code>false</code> otherwise
     */
    @Override
    public boolean handleURL(final IWorkbenchPage workbenchPage, ReportEditor editor, String url) throws TeamRepositoryException {
        final IProjectArea projectArea = editor.getProjectArea();
        // The repository comes from the editor's project area and serves variable resolution, the
        // query and the opening of each result.
        final ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
        IReportManager reportManager = (IReportManager)repository.getClientLibrary(IReportManager.class);
        Map<String, String> parameters = getMultipleParameters(url, VIEW_BUILD);
        String[] projectAreaNames = Util.tokenizeAndDecode(parameters.get(PROJECT_AREA_NAME));
        // Variable resolution runs only when decoding produced names, so an absent parameter stays
        // null when it reaches getTeamAreaItemIds.
        if (projectAreaNames != null) {
            projectAreaNames = reportManager.resolveVariables(projectArea, 128, projectAreaNames, new NullProgressMonitor());
        }
        String[] teamAreaNames = Util.tokenizeAndDecode(parameters.get(TEAM_AREA_NAME));
        if (teamAreaNames != null) {
            teamAreaNames = reportManager.resolveVariables(projectArea, 320, teamAreaNames, new NullProgressMonitor());
        }

        // Resolve the team area names to item ids
        UUID[] teamAreaItemIds = reportManager.getTeamAreaItemIds(projectAreaNames, teamAreaNames, new NullProgressMonitor());
                
        String[] buildLabels = Util.tokenizeAndDecode(parameters.get(BUILD_LABEL));

        // Query to find the build result
        BaseBuildResultQueryModel.BuildResultQueryModel model = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        // Query arguments are positional: each newUUIDArg or newStringArg call is matched by
        // appending its value to queryArgs in the same order. That order is the team area ids,
        // then the optional project area id, then the labels.
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
        IPredicate predicate = null;
        List<Object> queryArgs = new LinkedList<Object>();
        // For example, two resolved ids give itemId in (?, ?) with queryArgs [id1, id2]; with no
        // ids, no process-area condition is added.
        if (teamAreaItemIds != null && teamAreaItemIds.length > 0) {
            List<IUUIDInputArg> argRefs = new ArrayList<IUUIDInputArg>(teamAreaItemIds.length);
            for (UUID teamAreaItemId : teamAreaItemIds) {
                argRefs.add(query.newUUIDArg());
                queryArgs.add(teamAreaItemId);
            }
            IPredicate processAreaPredicate = model.buildDefinition().processArea().itemId()._in(argRefs.toArray(new IUUIDInputArg[argRefs.size()]));
            // The break means the project area id is added at most once, even if several names
            // match.
            for (String name : teamAreaNames) {
                // The "{Null}" team area stands for the project area itself
                if (name.equals("{Null}")) { //$NON-NLS-1$
                    processAreaPredicate = processAreaPredicate._or(model.buildDefinition().processArea().itemId()._eq(query.newUUIDArg()));            
                    queryArgs.add(projectArea.getItemId());
                    break;
                }
            }
            // Nothing has set predicate yet, so the process-area predicate becomes the starting
            // filter.
            if (predicate == null) {
                predicate = processAreaPredicate;
            } else {
                predicate = predicate._and(processAreaPredicate);
            }
        }
        // For example, labels ["a", "b"] with one team area id give processArea in (id1) and label
        // in ("a", "b"), with queryArgs [id1, "a", "b"].
        if (buildLabels != null && buildLabels.length > 0) {
            List<IStringInputArg> argRefs = new ArrayList<IStringInputArg>(buildLabels.length);
            for (String buildLabel : buildLabels) {
                argRefs.add(query.newStringArg());
                queryArgs.add(buildLabel);
            }
            IPredicate labelPredicate = model.label()._in(argRefs.toArray(new IStringInputArg[argRefs.size()]));
            if (predicate == null) {
                predicate = labelPredicate;
            } else {
                predicate = predicate._and(labelPredicate);
            }
        }

        query.filter(predicate);

        // handleItems runs the query with the collected arguments and calls the handler for each
        // match, and its result is returned. Each match is cast to a build result handle and
        // opened on the given workbench page.
        return handleItems(repository, query, queryArgs.toArray(), new IItemHandler() {
            public void handleItem(IItemHandle item) throws TeamRepositoryException {
                BuildUI.getDefault().open((IBuildResultHandle)item, repository, workbenchPage);
            }
        });
    }    
}
