/*
 * Builds and saves a work item on the server for setup code. It reuses an existing artifact or
 * creates a new item of the configured type, then applies fields, links and attachments. It picks
 * a workflow action from the in-progress and resolved flags and saves through the work item
 * server. The chosen action travels in the WORKFLOW_ACTION builder value, which the save call
 * reads at the end.
 */
package com.ibm.team.workitem.service.internal.setup.builders;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.internal.setup.builders.BuildContext;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import org.eclipse.core.runtime.IStatus;

public class ServerWorkItemBuilder extends WorkItemBuilder {

	public ServerWorkItemBuilder(IArtifactBuilderContext context) {
		super(context);
	}

	protected IWorkItem createWorkItem(BuildContext saveContext) throws TeamRepositoryException {
		
		IWorkItemServer workItemService = (IWorkItemServer) getContext().getLibrary(IWorkItemServer.class);

		IWorkItem workItem = null;
		if (artifactExists()) {
			workItem = (IWorkItem) artifact(IWorkItem.ITEM_TYPE);
		}
		else {
		  // A new item's type is looked up in the project area taken from the builder value, with
		  // the save context's project area passed as the second argument to that lookup.
		  workItem = workItemService.createWorkItem2(workItemService.findWorkItemType((IProjectAreaHandle) getBuilderValue(PROJECT_AREA, (IProjectArea) saveContext.getProperty(BuildContext.PROJECT_AREA)), (String) getBuilderValue(TYPE), null));
		}
		
		workItem = setWorkItemFields(workItem, saveContext);

		// Links and attachments are added to this references object after the fields are set, and
		// the same object is handed to the save call below.
		IWorkItemReferences workItemReferences = workItemService.resolveWorkItemReferences(workItem, null);

		addLinks(workItemReferences, buildLinks(saveContext));
		addAttachments(workItemReferences, buildAttachments(saveContext));
		
		IWorkflowInfo workflowInfo = workItemService.findWorkflowInfo(workItem, null);
		// When no workflow info is found, neither this flag nor the resolved flag changes the
		// action.
		if (isBuilderValueSet(IN_PROGRESS) && ((Boolean) getBuilderValue(IN_PROGRESS)).booleanValue()) {
			if (workflowInfo != null) {
			  // Pick the first action whose result state lies in state group 4
			  for (Identifier<IWorkflowAction> action : workflowInfo.getAllActionIds()) {
				  if (workflowInfo.stateGroupContains(4, workflowInfo.getActionResultState(action))) {
					  setBuilderValue(WORKFLOW_ACTION, action.getStringIdentifier());
					  break;
				  }
			  }
			}
		}
		
		// This runs after the in-progress block, so when both flags are true the resolve action
		// overwrites the action chosen there. If there is no resolve action, the earlier choice
		// stays.
		if (isBuilderValueSet(RESOLVED) && ((Boolean) getBuilderValue(RESOLVED)).booleanValue()) {
			// Find the appropriate workflow action.
			if (workflowInfo != null) {
				Identifier<IWorkflowAction> resolveActionId = workflowInfo.getResolveActionId();
				if (resolveActionId != null) {
					setBuilderValue(WORKFLOW_ACTION, resolveActionId.getStringIdentifier());
				}
			}
		}
				
		// The action saved is whatever WORKFLOW_ACTION holds, which may not have been set in this
		// method. An error status becomes a TeamRepositoryException carrying the status message.
		// Otherwise the saved item is fetched and returned.
		IStatus status = workItemService.saveWorkItem2(workItem, workItemReferences, (String)getBuilderValue(WORKFLOW_ACTION));
		if (status.matches(IStatus.ERROR)) {
			throw new TeamRepositoryException(status.getMessage());
		}
		return fetchWorkItem(workItem);
	}

}
