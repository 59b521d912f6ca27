/*
 * Produces change events for work item type shapes in a project area. populateItems reads the
 * current types from the area's process configuration, findPreviousItem matches a type in an
 * earlier list by identifier, and isSame compares two types through ProcessUtil. Each of the three
 * generate methods saves one change event, for a created, deleted or modified type. Each event is
 * tied to the project area, tagged with the type identifier under workitem_type_id and stamped
 * with the current time, and its category is one of the three that
 * WorkItemTypeShapeChangeEventResource accepts.
 */
package com.ibm.team.workitem.service.process.internal.oslc.trs;

import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.internal.AbstractProjectItemChangeEventGenerator;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class WorkItemTypeShapeChangeEventGenerator extends AbstractProjectItemChangeEventGenerator {

	@Override
	protected boolean isSame(Object workitemType1, Object workitemType2) throws TeamRepositoryException {
		return ProcessUtil.isSameWorkitemType((WorkItemType) workitemType1, (WorkItemType) workitemType2);
	}

	@Override
	protected List<? extends Object> populateItems(IProjectArea projectArea) throws TeamRepositoryException {
		// Starts as the shared immutable empty list, so an area without type data returns an empty
		// list rather than null, and callers must not add to it.
		List<WorkItemType> workitemTypes = Collections.emptyList();

		// get configuration data
		IProcessConfigurationData currentData = getProjectConfigurationData(projectArea,
				"com.ibm.team.workitem.configuration.workItemTypes", null); //$NON-NLS-1$
		// The workflow binding is passed on unchecked, even when missing; only the type data
		// decides whether any types are found.
		IProcessConfigurationData workflowBinding = getProjectConfigurationData(projectArea,
				"com.ibm.team.workitem.configuration.workflowBinding", null); //$NON-NLS-1$

		// The instanceof test also rejects null, so missing type data, or type data of another
		// class, yields the empty list.
		if (currentData instanceof ConfigurationDataElement) {
			workitemTypes = ProcessUtil.findWorkitemTypes(projectArea, (ConfigurationDataElement) currentData,
					workflowBinding);
		}

		return workitemTypes;
	}

	@Override
	protected Object findPreviousItem(Collection<? extends Object> previousArtifacts, Object itemHandle) {
		// Both casts assume the arguments hold WorkItemType objects; the match is made on the
		// identifier only.
		return ProcessUtil.findWorkitemType((Collection<WorkItemType>) previousArtifacts,
				((WorkItemType) itemHandle).getIdentifier());
	}

	@Override
	protected void generateCreationChangeEvent(Object item, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
		WorkItemType workitemType = (WorkItemType) item;

		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		// The project area's item id becomes the context id, which
		// WorkItemTypeShapeChangeEventResource later places in the shape URI path.
		changeEvent.setContextId(projectArea.getItemId());
		changeEvent.setProcessArea(projectArea);
		changeEvent.setCategory("com.ibm.team.feeds.workitem.type.shape.Create"); //$NON-NLS-1$
		changeEvent.setStringExtension("workitem_type_id", workitemType.getIdentifier()); //$NON-NLS-1$
		// The timestamp is taken when the event is built, not when the configuration itself
		// changed.
		getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent, new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(changeEvent);
	}

	@Override
	protected void generateDeletionChangeEvent(Object item, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
		WorkItemType workitemType = (WorkItemType) item;

		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		changeEvent.setContextId(projectArea.getItemId());
		changeEvent.setProcessArea(projectArea);
		// Sets the same fields as the creation event; only the category differs, and the resource
		// reports this one as a deletion.
		changeEvent.setCategory("com.ibm.team.feeds.workitem.type.shape.Delete"); //$NON-NLS-1$
		changeEvent.setStringExtension("workitem_type_id", workitemType.getIdentifier()); //$NON-NLS-1$
		getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent, new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(changeEvent);
	}

	@Override
	protected void generateModifyChangeEvent(Object item, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
		WorkItemType workitemType = (WorkItemType) item;

		IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
		changeEvent.setContextId(projectArea.getItemId());
		changeEvent.setProcessArea(projectArea);
		// The resource reports this Change category as a modification.
		changeEvent.setCategory("com.ibm.team.feeds.workitem.type.shape.Change"); //$NON-NLS-1$
		changeEvent.setStringExtension("workitem_type_id", workitemType.getIdentifier()); //$NON-NLS-1$
		getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent, new Timestamp(System.currentTimeMillis()));
		getChangeEventService().save(changeEvent);
	}
}
