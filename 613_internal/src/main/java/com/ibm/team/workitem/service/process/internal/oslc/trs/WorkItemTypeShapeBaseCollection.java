/*
 * Lists the work item types found in the process configuration of every project area the
 * repository query returns, as one base entry per pair of project area UUID and type identifier.
 * getBaseItems builds and sorts that list. createResolvedResult turns a project area id and type
 * id back into a shape resource through WorkItemTypeShapeBaseResource.createResource, and wraps it
 * in a result whose score is always zero. getCacheUniqueId supplies the class name as the cache
 * key.
 */
package com.ibm.team.workitem.service.process.internal.oslc.trs;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.trs.resources.enumeration.AbstractProcessBaseCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collection resource to enumerate all the available workitem types in trs.
 */
public class WorkItemTypeShapeBaseCollection extends AbstractProcessBaseCollection {

	public WorkItemTypeShapeBaseCollection(ResourceContext rc, RequestParameters params, IAuditableServer serverService,
			IRepositoryItemService itemService, IProcessServerService processService,
			IDistributedOperationService operationService) {
		super(rc, params, serverService, itemService, processService, operationService);
	}

	/**
	 * Builds the reference from the two ids alone and does not check that the type exists in that
	 * project area, so callers cannot rely on it to reject unknown ids.
	 */
	protected IResolvedResult<IResource> createResolvedResult(String projectAreaId, String typeId)
			throws TeamRepositoryException {
		return new WorkItemTypeShapeBaseCollection.ResolutionResourceResolvedResult(
				WorkItemTypeShapeBaseResource.createResource(projectAreaId, typeId));
	}

	/**
	 * The fully qualified class name serves as the cache key, so the key changes if the class is
	 * renamed or moved.
	 */
	protected String getCacheUniqueId() {
		return WorkItemTypeShapeBaseCollection.class.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	protected ArrayList<BaseItem> getBaseItems(RequestParameters parameters)
			throws TeamRepositoryException, BadRequestException {
		ArrayList<BaseItem> workitemTypeBases = new ArrayList<BaseItem>();
		BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// The query has no filter, so it matches every project area under the model root, and the
		// whole result is collected into one list before the loop starts.
		List<IProjectAreaHandle> projectAreaHandles = getAuditableServer().getItemQueryIterator(query, null, null, null)
				.toList(null);

		for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
			ConfigurationDataElement data = (ConfigurationDataElement) getProcessConfigurationData(projectAreaHandle,
					"com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
			// The workflow binding is read for every area and passed on even when it is null; only
			// the work item types data decides whether the area adds entries.
			ConfigurationDataElement workflowBinding = (ConfigurationDataElement) getProcessConfigurationData(
					projectAreaHandle, "com.ibm.team.workitem.configuration.workflowBinding"); //$NON-NLS-1$
			// An area with no work item types configuration adds nothing and does not fail.
			if (data != null) {
				List<WorkItemType> workitemTypes = ProcessUtil.findWorkitemTypes(projectAreaHandle, data,
						workflowBinding);
				for (WorkItemType workitemType : workitemTypes) {
					// Each entry keys on the area's UUID string and the type identifier, so the
					// same type identifier in two areas gives two entries.
					workitemTypeBases.add(new BaseItem(this, projectAreaHandle.getItemId().getUuidValue(),
							workitemType.getIdentifier()));
				}
			}
		}

		// Orders entries by the project area id joined directly to the type id; for example, area
		// "p1" with types "task" and "defect" compares "p1task" with "p1defect", so "defect" comes
		// first.
		Collections.sort(workitemTypeBases, new Comparator<BaseItem>() {
			public int compare(BaseItem workitemType1, BaseItem workitemType2) {
				String identifier1 = new StringBuilder(String.valueOf(workitemType1.getProjectAreaId()))
						.append(workitemType1.getId()).toString();
				String identifier2 = new StringBuilder(String.valueOf(workitemType2.getProjectAreaId()))
						.append(workitemType2.getId()).toString();
				return identifier1.compareTo(identifier2);
			}
		});

		return workitemTypeBases;
	}

	/**
	 * Carries one resolved shape resource; getItem narrows the return type to
	 * WorkItemTypeShapeBaseResource.
	 */
	private class ResolutionResourceResolvedResult implements IResolvedResult<IResource> {

		private final WorkItemTypeShapeBaseResource fworkitemResourceShapeBaseResource;

		public ResolutionResourceResolvedResult(WorkItemTypeShapeBaseResource workitemResourceShapeBaseResource) {
			fworkitemResourceShapeBaseResource = workitemResourceShapeBaseResource;
		}

		public WorkItemTypeShapeBaseResource getItem() {
			return fworkitemResourceShapeBaseResource;
		}

		/**
		 * A fixed score of zero, so these results carry no ranking.
		 */
		public double getScore() {
			return 0D;
		}

	}

}
