/*
 * Creates or updates a work item on the client by running a WorkItemOperation. Its execute step
 * writes builder fields, links and attachments into the working copy and may pick a workflow
 * action from the RESOLVED or IN_PROGRESS builder values. The saved item is then fetched back by
 * its handle.
 */
package com.ibm.team.workitem.client.internal.setup.builders;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.internal.setup.builders.BuildContext;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ClientWorkItemBuilder extends WorkItemBuilder {

	public ClientWorkItemBuilder(IArtifactBuilderContext context) {
		super(context);
	}
	
	protected IWorkItem createWorkItem(final BuildContext saveContext) throws TeamRepositoryException {
		
		// Looked up before the operation is built so the new-item branch below can find the work
		// item type.
		final IWorkItemClient workItemClient = (IWorkItemClient) getContext().getLibrary(IWorkItemClient.class);

		WorkItemOperation op = new WorkItemOperation("Create Builder Work Item", IWorkItem.FULL_PROFILE) {

			@Override
			protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {

				//enable edit
				WorkItemWorkingCopyImpl test = (WorkItemWorkingCopyImpl) workingCopy;
				test.setDirty(true);
				
				// Set the field attributes
				setWorkItemFields(workingCopy.getWorkItem(), saveContext);
				
				IWorkItemReferences references = workingCopy.getReferences();
				
				// Add the attachment and link references
				addLinks(references, buildLinks(saveContext));
				addAttachments(references, buildAttachments(saveContext));
				
				String action = null;
				// RESOLVED is checked first, so when both flags are true only the resolve action
				// is used; a null workflow info or resolve id leaves action null.
				if (isBuilderValueSet(RESOLVED) && ((Boolean)getBuilderValue(RESOLVED)).booleanValue()) {
					IWorkflowInfo info = WorkflowUtilities.findWorkflowInfo(workingCopy.getWorkItem(), new NullProgressMonitor());
					if (info != null) {
						Identifier<IWorkflowAction> resolveActionId = info.getResolveActionId();
						if (resolveActionId != null) {
							action = resolveActionId.getStringIdentifier();
						}
					}
				} else if (isBuilderValueSet(IN_PROGRESS) && ((Boolean)getBuilderValue(IN_PROGRESS)).booleanValue()) {
					IWorkflowInfo info = WorkflowUtilities.findWorkflowInfo(workingCopy.getWorkItem(), new NullProgressMonitor());
					if (info != null) {
						// Each action whose result state lies in state group 4 overwrites action,
						// so if several qualify, the last one returned by getAllActionIds wins.
						for (Identifier<IWorkflowAction> actionId : info.getAllActionIds()) {
							if (info.stateGroupContains(4, info.getActionResultState(actionId))) {
								action = actionId.getStringIdentifier();
							}
						}
					}
				}
				// With no action chosen, the item is saved without a workflow transition, for
				// example when RESOLVED is false and IN_PROGRESS is unset.
				if (action != null) {
					workingCopy.setWorkflowAction(action);
				}
			}
		};

		IWorkItemHandle workItemHandle = null;
		if (artifactExists()) {
			// An existing artifact is modified in place; its handle comes from the artifact, and
			// the value returned by run is ignored.
			workItemHandle = (IWorkItemHandle) ((IWorkItem) artifact(IWorkItem.ITEM_TYPE)).getItemHandle();
			op.run(workItemHandle, null);
		} else {
			// For a new item, run returns the created item's handle; the project area is read from
			// the PROJECT_AREA builder value, with the context's project area passed as the second
			// argument.
			workItemHandle = op.run(workItemClient.findWorkItemType(
		(IProjectAreaHandle) getBuilderValue(PROJECT_AREA, (IProjectArea) saveContext.getProperty(BuildContext.PROJECT_AREA)), 
					(String) getBuilderValue(TYPE), null), null);
		}
	
		// Both branches leave a handle here, so the result is always loaded the same way.
		return fetchWorkItem(workItemHandle);
	}

}
