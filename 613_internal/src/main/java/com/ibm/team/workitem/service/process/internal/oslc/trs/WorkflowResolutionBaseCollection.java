/*
 * Specialises the workflow base collection for resolutions. Given a project id and a workflow id,
 * createResolvedResult wraps a WorkflowResolutionsBaseResource in a result with a fixed score of
 * zero, and getCacheUniqueId supplies this class's cache key.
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

public class WorkflowResolutionBaseCollection extends AbstractWorkflowBaseCollection {

	/**
	 * All six arguments go straight to the base class; this class adds no state of its own.
	 */
	public WorkflowResolutionBaseCollection(ResourceContext context, RequestParameters params,
			IAuditableServer auditableServer, IRepositoryItemService repositoryService, IProcessServerService processServerService,
			IDistributedOperationService distributedOperationService) {
		super(context, params, auditableServer, repositoryService, processServerService, distributedOperationService);
	}

	protected IResolvedResult<IResource> createResolvedResult(String projectId, String workflowId) throws TeamRepositoryException {
		return new ResolutionResourceResolvedResult(WorkflowResolutionsBaseResource.createResource(projectId, workflowId));
	}

	@Override
	protected String getCacheUniqueId() {
		// The fully qualified class name is the same for every instance, so all instances of this
		// collection share one key.
		return WorkflowResolutionBaseCollection.class.getName();
	}

	/**
	 * Non-static inner class, so each instance also holds a reference to the enclosing collection;
	 * its only own state is the one resource.
	 */
	private class ResolutionResourceResolvedResult implements IResolvedResult<IResource> {

		private final WorkflowResolutionsBaseResource	fResolutionsBaseResource;

		public ResolutionResourceResolvedResult(WorkflowResolutionsBaseResource resolutionCollectionBaseResource) {
			fResolutionsBaseResource = resolutionCollectionBaseResource;
		}

		@Override
		public WorkflowResolutionsBaseResource getItem() {
			return fResolutionsBaseResource;
		}

		/**
		 * A constant 0 gives every resolved result the same score.
		 */
		public double getScore() {
			return 0;
		}
	}

}
