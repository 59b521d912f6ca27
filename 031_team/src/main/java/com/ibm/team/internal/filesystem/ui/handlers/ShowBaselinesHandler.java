/*
 * Shows the baseline history of the component behind a single selected entry. execute accepts
 * exactly one selected element and works out a repository and a component id from whichever of
 * five entry types that element is. Only when both are known does it open the history view with a
 * BaselinesInRepositoryHistoryViewInput for that component. Change Summary component entries take
 * the repository from the view's snapshot, while the other types supply it themselves.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsComponentEntry;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedSubcomponentChangeEntry;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselinesInRepositoryHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesSubcomponentNode;
import com.ibm.team.repository.client.ITeamRepository;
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
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ITeamRepository repository = null;
		UUID componentID=null;

		Object selectedItem = getSelectedObject(event);
		// An empty selection, a non-structured one, or one with more than one element ends here,
		// and nothing is shown.
		if (selectedItem == null)
			return null;

		IWorkbenchPart activePart = HandlerUtil.getActivePartChecked(event);
		if (selectedItem instanceof CombinedChangeSetsComponentEntry) {
			CombinedChangeSetsComponentEntry selectedEntry = (CombinedChangeSetsComponentEntry) selectedItem;
			// For component entries the repository is read from the active part, which this cast
			// requires to be a ChangeSummaryView.
			ChangeSummaryView view = (ChangeSummaryView)activePart;
			repository = view.getSnapshotId().getRepository();
			componentID = selectedEntry.getComponentId();
		} 
		else if (selectedItem instanceof CombinedSubcomponentChangeEntry) {
			CombinedSubcomponentChangeEntry selectedEntry = (CombinedSubcomponentChangeEntry) selectedItem;
			repository = selectedEntry.getRepository();
			// A null component leaves componentID null, and the check below then skips opening the
			// history.
			if (selectedEntry.getComponent()!=null) {
				componentID = selectedEntry.getComponent().getItemId();
			}
		} 
		else if (selectedItem instanceof StructuralChangesComponentNode) {
			StructuralChangesComponentNode selectedEntry = (StructuralChangesComponentNode) selectedItem;
			repository = selectedEntry.getRepository();
			if (selectedEntry.getComponent()!=null) {
				componentID = selectedEntry.getComponent().getItemId();
			}
		} 
		else if (selectedItem instanceof StructuralChangesSubcomponentNode) {
			StructuralChangesSubcomponentNode selectedEntry = (StructuralChangesSubcomponentNode) selectedItem;
			repository = selectedEntry.getRepository();
			if (selectedEntry.getComponent()!=null) {
				componentID = selectedEntry.getComponent().getItemId();
			}
		} 
		else if (selectedItem instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper selectedEntry = (WorkspaceComponentWrapper) selectedItem;
			repository = selectedEntry.getRepository();
			componentID = selectedEntry.getComponentHandle().getItemId();
		}

		// A selected element of any other type also leaves both values null, so nothing is shown.
		if ((repository != null) && (componentID != null)) {
			// The component handle is built from the id alone, with a null second argument, and
			// wrapped as an ItemId for the view input.
			ItemId<IComponent> comp = ItemId.create(IComponent.ITEM_TYPE.createItemHandle(componentID, null));
			HistoryViewUtil.showHistory(UIContext.createPartContext(activePart),
					new BaselinesInRepositoryHistoryViewInput(repository, comp));
		}
		return null;
	}

	private Object getSelectedObject(ExecutionEvent event)
			throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structureSelection = (IStructuredSelection) selection;
			// An empty or multi-element selection falls through and returns null.
			if (structureSelection.size() == 1) {
				Object firstElement = structureSelection.getFirstElement();
				return firstElement;
			}
		}
		return null;
	}
}
