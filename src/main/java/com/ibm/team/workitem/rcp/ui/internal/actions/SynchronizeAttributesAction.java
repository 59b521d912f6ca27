/*
 * Runs a background job over every work item in a selection provider's current selection, and for
 * each one looks up its current type and passes it to updateWorkItemType as both the old and the
 * new type. run builds a WorkItemOperation whose execute is called with a working copy of each
 * item, and getHandles collects the selected handles at the moment the action runs.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SynchronizeAttributesAction extends Action {

	/**
	 * Read when the action runs rather than when it is built, so the handles match the selection
	 * at that moment.
	 */
	private ISelectionProvider fSelectionProvider;

	public SynchronizeAttributesAction(ISelectionProvider selectionProvider) {
		setText(Messages.SynchronizeAttributesAction_SYNCHRONIZE_LABEL);
		fSelectionProvider = selectionProvider;
	}

	public void run() {

		// The small profile extended with custom attribute properties loads the fields that
		// execute and the type update work with.
		ItemProfile<IWorkItem> profile = IWorkItem.SMALL_PROFILE
				.createExtension(IWorkItem.CUSTOM_ATTRIBUTE_PROPERTIES);
		WorkItemOperation operation = new WorkItemOperation(
				Messages.SynchronizeAttributesAction_SYNCHRONIZE_JOB, profile) {

			// The type is found from the item's project area and type id; when no type is found,
			// that item is left unchanged.
			protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor)
					throws TeamRepositoryException {
				ITeamRepository teamRepository = workingCopy.getTeamRepository();
				IWorkItemClient workItemClient = (IWorkItemClient) teamRepository
						.getClientLibrary(IWorkItemClient.class);
				IWorkItem workItem = workingCopy.getWorkItem();
				IWorkItemType type = workItemClient.findWorkItemType(
						workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
				if (type != null) {
					// have type so update work item type
					workItemClient.updateWorkItemType(workItem, type, type, monitor);
				}
			}
		};

		List<IWorkItemHandle> handles = getHandles();
		// An empty selection gives an empty array, which is still handed to runInJob.
		operation.runInJob((IWorkItemHandle[]) handles.toArray(new IWorkItemHandle[handles.size()]));
	}

	/**
	 * A selection that is not structured gives an empty list, and elements that are not work item
	 * handles are skipped, so two work items plus one other element give two handles.
	 */
	private List<IWorkItemHandle> getHandles() {
		List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();

		ISelection selection = fSelectionProvider.getSelection();
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				if (element instanceof IWorkItemHandle) {
					handles.add((IWorkItemHandle) element);
				}
			}
			return handles;
		}
		return handles;
	}
}
