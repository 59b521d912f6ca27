/*
 * Builds a stored work item query from report parameters and returns a REST description of it.
 * getQueryDTO checks the request, fetches the project area, turns the parallel name and value
 * arrays into a map, removes any earlier query saved under this user's id, then has QueryUtils
 * build the expression. Team area and variable lookups are handed to the internal report service.
 * The new query is saved under the same id, so deleting must come before saving.
 */
package com.ibm.team.reports.workitem.service.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.util.ResultIterator;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.reports.workitem.common.QueryUtils;
import com.ibm.team.reports.workitem.service.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.query.query.BaseQueryDescriptorQueryModel;
import com.ibm.team.workitem.common.internal.query.rest.dto.QueryDTO;
import com.ibm.team.workitem.common.internal.query.rest.dto.RestFactory;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IQueryServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ReportWorkItemRestService extends AbstractService implements IReportWorkItemRestService {

    /**
     * All four checks run before any service is used, so a bad request fails without touching
     * stored queries.
     */
    public QueryDTO getQueryDTO(ParamsGetQueryDTO params) throws TeamRepositoryException {
		if(params.projectAreaUUID == null) {
		    throw new IllegalArgumentException();
		}
		if(params.parameterName == null) {
		    throw new IllegalArgumentException();
		}
        if(params.parameterValue == null) {
            throw new IllegalArgumentException();
        }
        // Only the array lengths must match; null entries are still allowed and are dropped later
        // by createParametersMap. For example, two names with three values are rejected here.
        if(params.parameterName.length != params.parameterValue.length) {
            throw new IllegalArgumentException();
        }
        
        IRepositoryItemService smartFetch = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // The project area is fetched in full because the expression builder and createQuery below
        // both take the item rather than a handle.
        final IProjectArea projectArea = (IProjectArea) smartFetch.fetchItem((IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.projectAreaUUID),null), IRepositoryItemService.COMPLETE);

        Map<String,String> parameters = createParametersMap(params.parameterName, params.parameterValue);
        final String id = getId(params.projectAreaUUID);
        IQueryServer queryService = (IQueryServer) getService(IQueryServer.class);
        final IInternalReportService reportService = (IInternalReportService) getService(IInternalReportService.class);
        // Deleting first means the id search sees only older copies; saving first would let this
        // call find and delete the new query too.
        deleteQuery(queryService, id);
        // Both anonymous resolvers pass their arguments straight to the report service; the
        // progress monitor given to the team area resolver is not used.
        Expression queryExpression = QueryUtils.createExpression((IQueryService) getService(IQueryService.class), (IAuditableCommon) getService(IAuditableServer.class), (IWorkItemCommon) getService(IWorkItemServer.class), projectArea, parameters, new QueryUtils.ITeamAreaResolver() {

            public UUID[] getTeamAreaItemIds(String[] projectAreaNames, String[] teamAreaNames, IProgressMonitor monitor) throws TeamRepositoryException {
                return reportService.getTeamAreaItemIds(projectAreaNames, teamAreaNames);
            }
        
        }, new QueryUtils.IVariableResolver() {
            public String[] resolveVariables(IProjectAreaHandle projectArea, int elementsToResolve, String[] values) throws TeamRepositoryException {
                return reportService.resolveVariables(projectArea, elementsToResolve, values);
            }
        });
        IQueryDescriptor query = queryService.createQuery(projectArea, "com.ibm.team.workitem.workItemType",Messages.getString("ReportWorkItemRestService.0"),queryExpression); //$NON-NLS-1$ //$NON-NLS-2$
        query.setId(id);
        query.setDescription(Messages.getString("ReportWorkItemRestService.1")); //$NON-NLS-1$
        // Saving stores the id and description set just above, which is what lets a later call
        // find and replace this query.
        queryService.save(query, new NullProgressMonitor());
    
        // The DTO is filled from the saved query, so its item id is the one the repository holds,
        // and it is always marked as not editable.
        QueryDTO result = RestFactory.eINSTANCE.createQueryDTO();
        result.setItemId(query.getItemId().getUuidValue());
        result.setName(query.getName());
        result.setDescription(query.getDescription());
        result.setIsEditable(false);
        return result;
    }

    /**
     * Removes all queries with the specified id.
     * 
     * @param queryService
     * @param id
     * @throws TeamRepositoryException
     */
    private void deleteQuery(IQueryServer queryService, String id) throws TeamRepositoryException {
        BaseQueryDescriptorQueryModel.QueryDescriptorQueryModel model = BaseQueryDescriptorQueryModel.QueryDescriptorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        query.filter(model.id()._eq(id));
        // Each result of the id query is cast to a query descriptor handle and deleted one at a
        // time.
        ResultIterator i = new ResultIterator((IQueryService) getService(IQueryService.class), query, IQueryService.EMPTY_PARAMETERS);
        while(i.hasNext()) {
            queryService.delete((IQueryDescriptorHandle) i.next(), new NullProgressMonitor());
        }
    }

    /**
     * Creates a parameter map using the specified parameter names and parameter values. The
     * size of both lists needs to be the same. Entries that contain <code>null</code> are
     * discarded.
     * 
     * @param parameterNames the parameter names
     * @param parameterValues the parameter values
     * @return the map
     */
    private Map<String, String> createParametersMap(String[] parameterNames, String[] parameterValues) {
        Map<String, String> parameters = new HashMap<String, String>(parameterNames.length);
        // The loop stops at the shorter array. With names {"a", null, "b"} and values {"1", "2",
        // null}, only a=1 is kept. A repeated name keeps its last value, because HashMap.put
        // replaces the earlier entry.
        for(int i = 0; i < parameterNames.length && i < parameterValues.length; i++) {
            String parameterName = parameterNames[i];
            String parameterValue = parameterValues[i];
            if(parameterName != null && parameterValue != null) {
                parameters.put(parameterName, parameterValue);
            }
        }
        return parameters;
    }
    
    /*
     * The id combines the project area and the authenticated contributor, so each user
     * has a single stored query per project area that is replaced on every request.
     */
    private String getId(String projectAreaUUID) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("projectArea="); //$NON-NLS-1$
        buffer.append(projectAreaUUID);
        buffer.append("owner="); //$NON-NLS-1$
        // With the contributor's item id appended, the id reads like
        // "projectArea=<uuid>owner=<contributor id>", so each user's query stays apart from other
        // users' queries.
        buffer.append(getAuthenticatedContributor().getItemId());
        return buffer.toString();
    }
}
