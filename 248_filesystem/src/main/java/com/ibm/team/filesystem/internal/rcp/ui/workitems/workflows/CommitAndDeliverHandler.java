/*
 * Turns the current editor or tree selection into resources and runs CommitAndDeliverAction on
 * them. An active editor contributes the resource behind its input; any other part contributes the
 * tree selection from the event or, failing that, from the site's selection provider.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.foundation.common.util.Adapters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class CommitAndDeliverHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		IWorkbenchSite activeSite = HandlerUtil.getActiveSite(event);
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);

		List<IResource> adapted = new ArrayList<IResource>();
		// For an editor only its input counts, adapted to a resource; the selection inside it is
		// not used.
		if (activePart instanceof IEditorPart) {
			IEditorPart part = (IEditorPart) activePart;
			IResource selectedResource = (IResource)Adapters.getAdapter(part.getEditorInput(), IResource.class);
			if (selectedResource != null) {
				adapted.add(selectedResource);
			}
		} else {
			// The event's tree selection is used first; the site's provider is asked only when the
			// event has no tree selection. A non-tree selection yields nothing.
			if (currentSelection instanceof ITreeSelection) {
				List selected = ((ITreeSelection) currentSelection).toList();
				adapted = adaptToResource(selected);
			} else if (activeSite != null) {
				ISelectionProvider sp = activeSite.getSelectionProvider();
				ISelection selection = null;
				if (sp != null) {
					selection = sp.getSelection();
				}
				if (selection instanceof ITreeSelection) {
					List selected = ((ITreeSelection) selection).toList();
					adapted = adaptToResource(selected);
				}
			}
		}
		
		// Nothing runs when no resource was adapted; the instanceof check also rules out a null
		// part.
		if (adapted.size() > 0 && activePart instanceof IWorkbenchPart) {
			CommitAndDeliverAction action = new CommitAndDeliverAction();
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			IStructuredSelection selection = new StructuredSelection(adapted);
			// The action is initialised with the part and then the workbench and selection before
			// run is called.
			action.init(activePart);
			action.init(window.getWorkbench(), selection);
			action.run(window.getShell(), window.getActivePage(), selection);
		}
		
		return null;
	}

	/**
	 * Items that do not adapt to a resource are dropped; the rest keep their order.
	 */
	private List<IResource> adaptToResource(List toAdapt) {
		List<IResource> adapted  = new ArrayList<IResource>();
		for (Iterator itr = toAdapt.iterator(); itr.hasNext();) {
			IResource resource = (IResource) Adapters.getAdapter(itr.next(), IResource.class);
			if (resource != null)
				adapted.add(resource);
		}
		return adapted;
	}
}
