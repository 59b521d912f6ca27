/*
 * Collects one base item for each workflow definition in each project area and returns them in a
 * fixed order. It queries all project areas and reads each one's workflow configuration data
 * through the inherited getProcessConfigurationData. ProcessUtil.findWorkflowDefinitions then
 * parses that data, and each definition becomes a BaseItem that holds the project area's UUID and
 * the definition's id. The list is sorted by the project area id and definition id joined
 * together, so repeated requests list the items in the same order.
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
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.trs.resources.enumeration.AbstractProcessBaseCollection;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkflowDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractWorkflowBaseCollection extends AbstractProcessBaseCollection {

	/**
	 * Passes every argument unchanged to AbstractProcessBaseCollection; this class adds no state
	 * of its own.
	 */
	public AbstractWorkflowBaseCollection(ResourceContext parent, RequestParameters params, IAuditableServer auditableServer,
			IRepositoryItemService repositoryItemService, IProcessServerService processService,
			IDistributedOperationService distributedOperationService) {
		super(parent, params, auditableServer, repositoryItemService, processService, distributedOperationService);
	}
	
	/** 
	 * Find all workflows defined by all process areas
	 */
	protected ArrayList<BaseItem> getBaseItems(RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
		final ArrayList<BaseItem> workflowBases = new ArrayList<BaseItem>();

		// The query is built on the project area model's root with no filter, so the iterator
		// yields a handle for each project area it can read.
		IItemQuery query = IItemQuery.FACTORY.newInstance(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT);
		List<IProjectAreaHandle> projectAreaHandles = getAuditableServer().getItemQueryIterator(query, null, null, null).toList(null);

		for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
			// The cast is needed because ProcessUtil.findWorkflowDefinitions takes a
			// ConfigurationDataElement rather than the general configuration data type.
			ConfigurationDataElement data = (ConfigurationDataElement) getProcessConfigurationData(projectAreaHandle,
					ProcessUtil.WORK_ITEM_WORKFLOW_CONFIGURATION_DATA_POINT);
			// A project area with no workflow configuration data adds no items and does not stop
			// the loop.
			if (data != null) {
				List<WorkflowDefinition> workflows = ProcessUtil.findWorkflowDefinitions(projectAreaHandle, data);
				for (WorkflowDefinition workflow : workflows) {
					// A project area that defines three workflow definitions yields three items,
					// all with the same project area UUID.
					workflowBases.add(new BaseItem(this, projectAreaHandle.getItemId().getUuidValue(), workflow.getId()));
				}
			}
		}
		
		// The base items must be sorted in a stable order that doesn't change with every request
		Collections.sort(workflowBases, new Comparator<BaseItem>() {
			public int compare(BaseItem workflow1, BaseItem workflow2) {
				// String.valueOf and append both write a null value as the text "null", so the
				// comparator never throws on a missing id; for example, area "A1" with definition
				// "wf" gives the key "A1wf".
				String identifier1 = new StringBuilder(String.valueOf(workflow1.getProjectAreaId())).append(workflow1.getId()).toString();
				String identifier2 = new StringBuilder(String.valueOf(workflow2.getProjectAreaId())).append(workflow2.getId()).toString();
				// Collections.sort is stable, so items whose keys are equal stay in the order the
				// loops added them.
				return identifier1.compareTo(identifier2);
			}
		});
		
		return workflowBases;
	}
}
