/*
 * Declares the modelled REST service for work-item query progress. Its parameter wrapper carries a
 * project area id and a JSON query expression, which QuickPlannerRestService turns into a handle
 * and passes to the progress helper.
 */
package com.ibm.team.qp.internal.service;

import com.ibm.team.apt.internal.common.rest.dto.ProgressInformationDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IQuickPlannerRestService extends ITeamModelledRestService {
	
	ProgressInformationDTO postGetWorkItemQueryProgress(WorkItemQueryParams workItemQueryParams) throws TeamRepositoryException;
		
	/**
	 * Public mutable fields carry the request parameters; neither is checked for null here.
	 */
	public final static class WorkItemQueryParams implements IParameterWrapper {
		public String projectAreaId;
		public String jsonExpression;
	}
}
