/*
 * Carries a tree selection through drag and drop inside the application. dragStart stores the
 * viewer's current selection in LocalSelectionTransfer, dragSetData hands that stored selection
 * out as the drag data, and dragFinished clears it. dragSetData relies on dragStart having stored
 * the selection first.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class CurrentPortDetailsDragAdapter extends DragSourceAdapter {

	CustomTreeViewer fViewer;

	public CurrentPortDetailsDragAdapter(CustomTreeViewer viewer) {
		fViewer = viewer;
	}
	
	@Override
	public void dragStart(DragSourceEvent event) {
		final ISelection selection = fViewer.getSelection();
		// A selection that is not structured returns without setting doit to false, so the drag is
		// not cancelled here.
		if (!(selection instanceof IStructuredSelection))
			return;
		if (selection.isEmpty()) {
			event.doit = false;
			return;
		}
		IStructuredSelection s = (IStructuredSelection)selection;
		Object[] elements = s.toArray();
		// dragPermitted is package-private and returns true for any elements here, so in this
		// class only an empty selection cancels a drag.
		if (!dragPermitted(elements)) {
			event.doit = false;
			return;
		}
		LocalSelectionTransfer.getTransfer().setSelection(selection);
	}
	
	@Override
	public void dragSetData(DragSourceEvent event) {
		if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
			event.data = LocalSelectionTransfer.getTransfer().getSelection();
		}
	}
	
	@Override
	public void dragFinished(final DragSourceEvent event) {
		// Clearing the transfer ensures a later drop cannot pick up this drag's selection.
		LocalSelectionTransfer.getTransfer().setSelection(null);
	}
	
	boolean dragPermitted(Object[] elements) {
		return true;
	}

}
