/*
 * Shows the baselines of a component in the history view when a single component element is
 * selected. execute reads the repository and the component id from one of three element types.
 * Only when both are found does it build a component ItemId and open a
 * BaselinesInRepositoryHistoryViewInput in the active part's context.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsComponentEntry;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselinesInRepositoryHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ShowBaselinesHandler extends AbstractHandler {

	public Object execute(final ExecutionEvent event) throws ExecutionException {
		ITeamRepository repository = null;
		UUID componentID = null;

		// The result is null unless exactly one element is structurally selected, so
		// multi-selections and empty selections do nothing.
		Object selectedItem = getSelectedObject(event);
		if(selectedItem==null)
			return null;
		
		IWorkbenchPart activePart = HandlerUtil.getActivePartChecked(event);
		
		if(selectedItem instanceof CombinedChangeSetsComponentEntry) {
			CombinedChangeSetsComponentEntry entry = (CombinedChangeSetsComponentEntry) selectedItem;
			// For a change summary component entry, the repository is not on the entry but on the
			// view's snapshot, so the active part must then be a ChangeSummaryView.
			repository = ((ChangeSummaryView) activePart).getSnapshotId().getRepository();
			componentID = entry.getComponentId();
		}
		else if(selectedItem instanceof StructuralChangesComponentNode) {
			StructuralChangesComponentNode entry = (StructuralChangesComponentNode) selectedItem;
			repository = ((StructuralChangesComponentNode) selectedItem).getRepository();
			// A node without a component leaves the id null, and the history view is not opened.
			if(entry.getComponent()!=null) {
				componentID = entry.getComponent().getItemId();
			}
		}
		else if(selectedItem instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper entry = (WorkspaceComponentWrapper) selectedItem;
			repository = entry.getRepository();
			componentID = entry.getComponentHandle().getItemId();
		}

		// Any other selected type leaves both values null, and the command ends without showing
		// anything.
		if(repository!=null && componentID != null) {
			// The component is rebuilt from its id alone as an item handle and wrapped in an
			// ItemId, the form the history input takes.
			IItemHandle handle = IComponent.ITEM_TYPE.createItemHandle(componentID, null);
			@SuppressWarnings("unchecked")
			ItemId<IComponent> itemId = (ItemId<IComponent>) ItemId.create(handle);
			HistoryViewUtil.showHistory(UIContext.createPartContext(activePart), new BaselinesInRepositoryHistoryViewInput(repository, itemId));
		}
		
		return null;
	}

	private Object getSelectedObject(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structureSelection = (IStructuredSelection)selection;
			if(structureSelection.size() == 1) {
				return structureSelection.getFirstElement();
			}
		}
		return null;
	}

}
