/*
 * Builds the work item criteria for cross-project list views from request parameters. Base
 * criteria come from the parent renderer. An optional cqlFilter is parsed across all selected
 * project areas. Per-project CQL filters and a filter for the remaining projects are then parsed
 * one project at a time and ORed onto the criteria. Subclasses call getCriteria through super and
 * add a user restriction on top.
 */
package com.ibm.team.qp.crossproject.views.services.internal.data.renderers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IQueryParserService;
import com.ibm.team.qp.crossproject.services.ICrossProjectQueryParserService;
import com.ibm.team.qp.crossproject.views.services.internal.CrossProjectFiltersService;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.renderers.DataRenderer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrossProjectData extends DataRenderer {
    
    @Override
    protected WorkItemCriteria getCriteria(IRequest request, ISessionContext sessionContext) throws TeamRepositoryException {
        WorkItemCriteria workItemCriteria = super.getCriteria(request, sessionContext);
        // Arrays.asList gives a fixed-size view, so getRemainingProjectAreas copies it before
        // removing entries.
        List<IProjectAreaHandle> projectAreas = Arrays.asList(getProjectAreas(request, sessionContext));
        if(request.isParameterSet("cqlFilter")) { //$NON-NLS-1$
            // The cross-project parser receives the whole project list, unlike the per-project
            // filters below, which parse against one project area at a time.
            workItemCriteria = addCqlFilter(request.getParameter("cqlFilter"), workItemCriteria,projectAreas, sessionContext); //$NON-NLS-1$
        }
        workItemCriteria = addAdvancedCqlFilters(request, workItemCriteria, projectAreas, sessionContext);
        return workItemCriteria;
    }

    protected IDataConverter.ViewType getViewType() {
        return IDataConverter.ViewType.LIST_VIEW;
    }
    
    protected WorkItemCriteria addCqlFilter(String cqlFilter, WorkItemCriteria workItemCriteria, List<IProjectAreaHandle> projectAreas,
            ISessionContext sessionContext) throws TeamRepositoryException{
        ICrossProjectQueryParserService queryParserService = getService(ICrossProjectQueryParserService.class);
        Expression crossProjectExpression= queryParserService.parseCqlQuery(cqlFilter, projectAreas, sessionContext);
        return workItemCriteria.crossProjectExpression(crossProjectExpression );
    }
    
    /**
     * Collects one criteria per contributing project and ORs them into the given criteria. Example
     * with projects A, B, C and a filter only for A: without REMAININGL_PROJECTS the list is [A
     * with its expression, B, C]. With that parameter, B and C each get its query parsed for their
     * own project. With no filters and no parameter, the criteria come back unchanged.
     */
    protected WorkItemCriteria addAdvancedCqlFilters(IRequest request, WorkItemCriteria workItemCriteria,
            List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext)throws TeamRepositoryException {
        IQueryParserService queryParserService = getService(IQueryParserService.class);
        List<WorkItemCriteria> advancedFilterCriteria = new ArrayList<WorkItemCriteria>();
        List<IProjectAreaHandle> usedProjects = new ArrayList<IProjectAreaHandle>();
        for (IProjectAreaHandle projectArea: projectAreas) {
            Expression expression = getCqlExpressionForProject(request, projectArea, queryParserService, sessionContext);
            if(expression!=null) {
                advancedFilterCriteria.add(new WorkItemCriteria().scope(projectArea).expression(expression));
                usedProjects.add(projectArea);
            }
        }
        List<IProjectAreaHandle> remainingProjectAreas = getRemainingProjectAreas(projectAreas, usedProjects);
        if(request.isParameterSet("REMAININGL_PROJECTS")){ //$NON-NLS-1$
            // If we have a filter for remaining/other projects as a whole, apply it to each individual remaining project.
            String cqlQuery = request.getParameter("REMAININGL_PROJECTS"); //$NON-NLS-1$
            for (IProjectAreaHandle projectArea: remainingProjectAreas) {
                Expression expression = queryParserService.parseCqlQuery(cqlQuery, projectArea, sessionContext);
                advancedFilterCriteria.add(new WorkItemCriteria().scope(projectArea).expression(expression));
            }
        }else if (remainingProjectAreas.size()<projectAreas.size()) {
            // If we didn't use all the selected projects above, we need to make sure that all the other projects are still part of the query
            for (IProjectAreaHandle projectArea: remainingProjectAreas) {
                // Scope-only criteria: these projects match with no extra expression, so a filter
                // on one project does not drop the others from the OR.
                advancedFilterCriteria.add(new WorkItemCriteria().scope(projectArea));
            }
        }
        // An empty list means no per-project or remaining filter applied, so or is skipped and the
        // criteria stay as they were.
        if (!advancedFilterCriteria.isEmpty()) {
            workItemCriteria= workItemCriteria.or(advancedFilterCriteria.toArray(new WorkItemCriteria[advancedFilterCriteria.size()]));
        }
        return workItemCriteria;
    }

    /**
     * The request key is derived from the project area by the filters service; returns null when
     * the request has no filter parameter for that project.
     */
    private Expression getCqlExpressionForProject(IRequest request, IProjectAreaHandle projectArea,
            IQueryParserService queryParserService, ISessionContext sessionContext) throws TeamRepositoryException {
        String advancedProjectFilterKey = CrossProjectFiltersService.getAdvancedProjectFilterKey(projectArea);
        if (request.isParameterSet(advancedProjectFilterKey)) {
            String cqlQuery = request.getParameter(advancedProjectFilterKey);
            return queryParserService.parseCqlQuery(cqlQuery, projectArea, sessionContext);
       }
        return null;
    }
    
    /**
     * Works on a copy so the caller's list, possibly fixed-size, is untouched; removeAll drops
     * every element equal to one in toRemove.
     */
    private List<IProjectAreaHandle> getRemainingProjectAreas(List<IProjectAreaHandle> allProjectAreas,
            List<IProjectAreaHandle> toRemove) {
        List<IProjectAreaHandle> remaining = new ArrayList<>(allProjectAreas);
        remaining.removeAll(toRemove);
        return remaining;
    }
    
}
