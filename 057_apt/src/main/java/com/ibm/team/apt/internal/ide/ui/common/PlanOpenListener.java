/*
 * Handles open events in plan viewers by dispatching on the element of the first selected view
 * entry. Plan items open the work item editor, owner elements open the user, and generic elements
 * open the plan through the entry's model. Any other element, or a selection that is not a view
 * entry, is ignored.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.actions.OpenPlanAction;
import com.ibm.team.apt.internal.ide.ui.actions.OpenUserAction;
import com.ibm.team.apt.internal.ide.ui.common.structure.GenericElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchPage;

public class PlanOpenListener implements IOpenListener {

	private final IWorkbenchPage fPage;
	
	public PlanOpenListener(IWorkbenchPage page) {
		// Every branch opens something in this page, so it must not be null.
		Assert.isNotNull(page);
		fPage = page;
	}
	
	public void open(OpenEvent event) {
		// The cast assumes the viewer always delivers a structured selection.
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		Object entry = selection.getFirstElement();
		if (entry instanceof IViewEntry<?>) {
			Object element = ((IViewEntry)entry).getElement();
			if (element instanceof PlanItem) {
				WorkItemUI.openEditor(fPage, ((PlanItem)element).getWorkItemHandle());
			} else if (element instanceof OwnerElement) {
				IContributor owner = ((OwnerElement)element).getOwner();
				new OpenUserAction(fPage, owner, null).run();
			} else if (element instanceof GenericElement) {
				// The entry's model is cast to PlanViewModel, and the action is bound to the
				// active part's site.
				OpenPlanAction action = new OpenPlanAction(fPage.getActivePart().getSite(), (PlanViewModel)((IViewEntry)entry).getModel());
				// The action takes its target from a selection event, so the current selection is
				// replayed to it before run is called.
				action.selectionChanged(new SelectionChangedEvent((ISelectionProvider)event.getSource(), selection));
				action.run();
			}
		}
	}
	
}
