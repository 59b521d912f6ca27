/*
 * Implements the REST call that computes progress for a work-item query. The project area id from
 * the parameters becomes an item handle, and a WorkItemQueryProgressHelper is obtained with the
 * query, iteration-plan, work item and auditable services. The helper's result is returned
 * unchanged. Each service is looked up through AbstractService.getService on every call.
 */
package com.ibm.team.qp.internal.service;

import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rest.dto.ProgressInformationDTO;
import com.ibm.team.apt.internal.service.rest.RestUtils;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IQueryServer;
import com.ibm.team.workitem.service.IWorkItemServer;

public class QuickPlannerRestService extends AbstractService implements IQuickPlannerRestService {

	@Override
	public ProgressInformationDTO postGetWorkItemQueryProgress(WorkItemQueryParams params) throws TeamRepositoryException {
		// Only a handle is created from the id; the project area itself is not fetched here.
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) RestUtils.createItemHandle(
				IProjectArea.ITEM_TYPE, params.projectAreaId);

		// The four services are passed in the order query, iteration plan, work item, auditable.
		WorkItemQueryProgressHelper helper = WorkItemQueryProgressHelper.getInstance(getQueryServer(), 
				getIterationPlanService(), getWorkItemServer(), getAuditableServer());
		
		// The JSON expression is passed on unparsed, and the helper interprets it within the given
		// project area.
		ProgressInformationDTO result = helper.calculateProgressForQuery(params.jsonExpression, projectAreaHandle);
		return result;
	}
	
	/**
	 * Each getter casts the result of getService to the interface it asked for.
	 */
	private IWorkItemServer getWorkItemServer() {
		return (IWorkItemServer) getService(IWorkItemServer.class);
	}
	
	private IAuditableServer getAuditableServer() {
		return (IAuditableServer) getService(IAuditableServer.class);
	}
	
	private IIterationPlanService getIterationPlanService() {
		return (IIterationPlanService) getService(IIterationPlanService.class);
	}
	
	private IQueryServer getQueryServer() {
		return (IQueryServer) getService(IQueryServer.class);
	}
}
