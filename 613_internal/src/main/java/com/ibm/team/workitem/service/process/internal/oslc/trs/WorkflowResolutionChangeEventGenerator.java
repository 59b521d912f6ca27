/*
 * Detects changes to the resolutions in a project area's workflow configuration and records each
 * one as a saved change event. The overrides work as hooks for the inherited generator:
 * populateItems reads the workflow definitions, findPreviousItem pairs a current definition with
 * an earlier one by workflow id, and isSame compares only their resolutions. The three generate
 * methods build identical events that differ only in category. Each event is tagged with the
 * workflow id and the project area, so that WorkflowResolutionChangeEventResource and the
 * type-shape listener in this document can read it back.
 */
package com.ibm.team.workitem.service.process.internal.oslc.trs;

import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.internal.AbstractProjectItemChangeEventGenerator;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkflowDefinition;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Generate Jazz TRS change events for the workflow resolutions changed.
 */
public class WorkflowResolutionChangeEventGenerator extends AbstractProjectItemChangeEventGenerator {

	/**
	 * Both arguments must be WorkflowDefinition instances or the casts throw ClassCastException;
	 * the answer comes from ProcessUtil.hasSameResolutions alone.
	 */
	@Override
	protected boolean isSame(Object currentItem, Object previousItem) {
		WorkflowDefinition currentWorkflow = (WorkflowDefinition) currentItem;
		WorkflowDefinition previousWorkflow = (WorkflowDefinition) previousItem;
		
		// compare the resolution of workflow
		return ProcessUtil.hasSameResolutions(currentWorkflow, previousWorkflow);
	}

	@Override
	protected List<? extends Object> populateItems(IProjectArea projectArea) throws TeamRepositoryException {
		List<WorkflowDefinition> workflows = new ArrayList<WorkflowDefinition>();
		
		// When this configuration data is null or not a ConfigurationDataElement, instanceof is
		// false, nothing is added, and the empty list means the project area contributes no
		// workflows.
		IProcessConfigurationData currentData = getProjectConfigurationData(projectArea, 
				"com.ibm.team.workitem.configuration.workflow", null);
		if (currentData instanceof ConfigurationDataElement)
		{
			workflows.addAll(ProcessUtil.findWorkflowDefinitions(projectArea, 
					(ConfigurationDataElement)currentData));
		}
		
		return workflows;
	}

	@Override
	protected Object findPreviousItem(Collection<? extends Object> previousItems, Object currentItem) {
		WorkflowDefinition currentWorkflow = (WorkflowDefinition) currentItem;
		// The raw Collection cast lets the wildcard-typed list be passed to the helper, which
		// looks up the previous definition by the current workflow's id.
		return ProcessUtil.findWorkflowDefinition((Collection) previousItems, currentWorkflow.getId());
	}
	
	/**
	 * Issue a change event for the creation of the workflow.
	 */
	@Override
	protected void generateCreationChangeEvent(Object item, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException 
	{
		// The category must stay in step with
		// WorkflowResolutionChangeEventResource.isValidChangeEvent and the provider's category
		// list, or the resource rejects the event as invalid; the "workflow_id" extension is what
		// the resource and the type-shape listener read back.
		WorkflowDefinition workflowDefinition = (WorkflowDefinition)item;
		
		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		// The context id is the project area's item id, and the resource builds its link path from
		// this UUID, so it must be the project area and not another process area.
		changeEvent.setContextId(projectAreaHandle.getItemId());
		changeEvent.setProcessArea(projectAreaHandle);
		changeEvent.setCategory("com.ibm.team.feeds.workflow.resolutionsCreate");
		changeEvent.setStringExtension("workflow_id", workflowDefinition.getId());
		// The TRS modified time is stamped from the current clock just before saving, so the event
		// carries the time it was generated.
		getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent, new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(changeEvent);
	}

	/**
	 * Issue a change event for the deletion of the workflow.
	 */
	@Override
	protected void generateDeletionChangeEvent(Object item, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		WorkflowDefinition workflowDefinition = (WorkflowDefinition)item;
		
		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		changeEvent.setContextId(projectAreaHandle.getItemId());
		changeEvent.setProcessArea(projectAreaHandle);
		// Same event shape as the creation event; only the category differs.
		changeEvent.setCategory("com.ibm.team.feeds.workflow.resolutionsDelete");
		changeEvent.setStringExtension("workflow_id", workflowDefinition.getId());
		getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent, new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(changeEvent);
	}
	
	/**
	 * Issue a change event for the workflow modification.
	 */
	@Override
	protected void generateModifyChangeEvent(Object item, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		WorkflowDefinition workflowDefinition = (WorkflowDefinition)item;
		
		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		changeEvent.setContextId(projectAreaHandle.getItemId());
		changeEvent.setProcessArea(projectAreaHandle);
		// Same event shape again, under the modification category.
		changeEvent.setCategory("com.ibm.team.feeds.workflow.resolutionsChange");
		changeEvent.setStringExtension("workflow_id", workflowDefinition.getId());
		getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent, new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(changeEvent);
	}
}
