/*
 * Turns differences in a project area's workflow definitions into saved change events for the
 * workflow states feed. These overrides of AbstractProjectItemChangeEventGenerator gather the
 * current definitions, pair each with an earlier one of the same id, and judge sameness by states
 * only. Each of the three generate methods builds an event in the project area's context, tags it
 * with the workflow id, stamps the current time and saves it. The three methods differ only in the
 * category they set.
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

public class WorkflowStateChangeEventGenerator extends
		AbstractProjectItemChangeEventGenerator {

	/**
	 * Two definitions count as the same only by their states, as ProcessUtil.hasSameStates judges;
	 * both arguments must be WorkflowDefinition instances or the cast throws.
	 */
	@Override
	protected boolean isSame(Object currentItem, Object previousItem) {
		return ProcessUtil.hasSameStates((WorkflowDefinition)currentItem, (WorkflowDefinition)previousItem);
	}

	@Override
	protected List<? extends Object> populateItems(IProjectArea projectArea) throws TeamRepositoryException {
		List<WorkflowDefinition> suppliedEnumerations = new ArrayList<WorkflowDefinition>();
		// When the workflow configuration is absent or is not a ConfigurationDataElement, the list
		// stays empty and the project area yields no current definitions.
		IProcessConfigurationData currentData = getProjectConfigurationData(projectArea, "com.ibm.team.workitem.configuration.workflow", null); //$NON-NLS-1$
		if (currentData instanceof ConfigurationDataElement) { 
			suppliedEnumerations.addAll(ProcessUtil.findWorkflowDefinitions(projectArea, (ConfigurationDataElement)currentData));
		}
		return suppliedEnumerations;
	}
	
	@Override
	protected Object findPreviousItem(Collection<? extends Object> previousItems, Object currentItem) {
		// Matches by definition id; the unchecked cast assumes previousItems holds only
		// WorkflowDefinition values.
		return ProcessUtil.findWorkflowDefinition((Collection<WorkflowDefinition>) previousItems, ((WorkflowDefinition)currentItem).getId());
	}
	
	@Override
	protected void generateCreationChangeEvent(Object item,
			IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {

		final WorkflowDefinition workflowDefinition = (WorkflowDefinition) item;

		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE
				.createItem();
		// The context id is the project area's item id; WorkflowStateChangeEventResource reads it
		// back as the uuid in the states URL it builds.
		changeEvent.setContextId(projectAreaHandle.getItemId());
		changeEvent.setProcessArea(projectAreaHandle);
		changeEvent.setCategory("com.ibm.team.feeds.workflow.statesCreate"); //$NON-NLS-1$
		// workflow_id is the extension key WorkflowStateChangeEventResource reads to locate the
		// changed definition, and this category maps to the Creation type there.
		changeEvent.setStringExtension("workflow_id", workflowDefinition.getId()); //$NON-NLS-1$
		// The time is taken when the event is generated, not from the definition, so events are
		// ordered by when this generator ran.
		getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent,
				new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(changeEvent);
	}

	@Override
	protected void generateDeletionChangeEvent(Object item,
			IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {

		final WorkflowDefinition workflowDefinition = (WorkflowDefinition) item;

		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE
				.createItem();
		changeEvent.setContextId(projectAreaHandle.getItemId());
		changeEvent.setProcessArea(projectAreaHandle);
		// This category maps to the Deletion type in WorkflowStateChangeEventResource.
		changeEvent.setCategory("com.ibm.team.feeds.workflow.statesDelete"); //$NON-NLS-1$
		changeEvent.setStringExtension("workflow_id", workflowDefinition.getId()); //$NON-NLS-1$
		getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent,
				new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(changeEvent);
	}

	@Override
	protected void generateModifyChangeEvent(Object item,
			IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		final WorkflowDefinition workflowDefinition = (WorkflowDefinition) item;

		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE
				.createItem();
		changeEvent.setContextId(projectAreaHandle.getItemId());
		changeEvent.setProcessArea(projectAreaHandle);
		// This category maps to the Modification type in WorkflowStateChangeEventResource.
		changeEvent.setCategory("com.ibm.team.feeds.workflow.statesChange"); //$NON-NLS-1$
		changeEvent.setStringExtension("workflow_id", workflowDefinition.getId()); //$NON-NLS-1$
		getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent,
				new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(changeEvent);
	}

}
