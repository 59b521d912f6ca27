/*
 * Supplies the base listing of workflow state collections for the tracked resource set. For each
 * project area and workflow id it is given, it builds a states collection resource and wraps it as
 * a resolved result. Construction arguments pass straight to AbstractWorkflowBaseCollection, and
 * the cache id keeps this collection's entries apart from those of other classes.
 */
package com.ibm.team.workitem.service.process.internal.oslc.trs;

import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

public class WorkflowStateBaseCollection extends AbstractWorkflowBaseCollection{
	
	/**
	 * Adapts one states collection resource to the resolved-result shape; no ranking applies here,
	 * so the score is a fixed zero.
	 */
	private class StateResourceResolvedResult implements IResolvedResult<IResource>  {

		private final WorkflowStatesBaseResource fStatesBaseResource;

		public StateResourceResolvedResult(WorkflowStatesBaseResource stateCollectionBaseResource) {
			fStatesBaseResource = stateCollectionBaseResource;
		}
		
		public WorkflowStatesBaseResource getItem() {
			return fStatesBaseResource;
		}

		public double getScore() {
			return 0;
		}
	}

	public WorkflowStateBaseCollection(ResourceContext context, RequestParameters parms, IAuditableServer auditableServer, IRepositoryItemService itemService, IProcessServerService processService, IDistributedOperationService dtsService) {
		super(context, parms, auditableServer,itemService, processService,dtsService);
	}
	
	/**
	 * Builds the resource from the project area and workflow ids bound into the workflow
	 * collection path with coll set to states, so ids P and W give the states collection path for
	 * workflow W in project area P.
	 */
	protected IResolvedResult<IResource> createResolvedResult(String projectAreaID, String workflowID) throws TeamRepositoryException {
		return new StateResourceResolvedResult((WorkflowStatesBaseResource) WorkflowStatesBaseResource.createResource(projectAreaID, workflowID));
	}

	/**
	 * Uses the fully qualified class name, which differs from the name of any other class, so
	 * cached data of this collection is not shared with others.
	 */
	@Override
	protected String getCacheUniqueId() {
		return WorkflowStateBaseCollection.class.getName();
	}

}
