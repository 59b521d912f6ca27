package com.ibm.team.foundation.rcp.ui.dnd;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 * Lets the selected elements of a viewer be dragged. A drag carries the selection that
 * {@link #getSelection()} gives, as {@link #convertSelection(ISelection)} turns it, both as a
 * local selection and as the URI references of those elements that hyperlinks can be made for.
 * A drag whose selection is empty or <code>null</code> does not start.
 */
public class ViewerDragSupport {

	private final StructuredViewer fViewer;

	/**
	 * The converted selection of the drag under way; <code>null</code> between drags.
	 */
	private ISelection fDraggedSelection;

	/**
	 * Adds the drag support to the viewer.
	 * 
	 * @param viewer the viewer whose elements are dragged
	 * @param operations the drag operations allowed, <code>DND.DROP_*</code> flags
	 */
	public ViewerDragSupport(StructuredViewer viewer, int operations) {
		fViewer = viewer;
		viewer.addDragSupport(operations, new Transfer[] { LocalSelectionTransfer.getTransfer(), URIReferenceTransfer.getInstance() }, new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				ISelection selection = convertSelection(getSelection());
				if (selection == null || selection.isEmpty()) {
					event.doit = false;
					return;
				}
				fDraggedSelection = selection;
				LocalSelectionTransfer.getTransfer().setSelection(selection);
				LocalSelectionTransfer.getTransfer().setSelectionSetTime(event.time & 0xFFFFFFFFL);
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
					event.data = fDraggedSelection;
				} else if (URIReferenceTransfer.getInstance().isSupportedType(event.dataType)) {
					event.data = createURIReferences(fDraggedSelection);
				}
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				fDraggedSelection = null;
				LocalSelectionTransfer.getTransfer().setSelection(null);
			}
		});
	}

	/**
	 * @return the selection a drag starts from; the viewer's selection
	 */
	public ISelection getSelection() {
		return fViewer.getSelection();
	}

	/**
	 * Turns the selection a drag starts from into the selection it carries; <code>null</code> or
	 * an empty selection stops the drag. This one carries the selection as it is.
	 */
	protected ISelection convertSelection(ISelection selection) {
		return selection;
	}

	/**
	 * The URI references of the selected elements that hyperlinks can be made for, in selection
	 * order.
	 */
	private static URIReference[] createURIReferences(ISelection selection) {
		List<URIReference> references = new ArrayList<URIReference>();
		if (selection instanceof IStructuredSelection) {
			for (Iterator<?> iterator = ((IStructuredSelection) selection).iterator(); iterator.hasNext();) {
				URIReference reference = Hyperlinks.createHyperlink(iterator.next());
				if (reference != null) {
					references.add(reference);
				}
			}
		}
		return references.toArray(new URIReference[references.size()]);
	}
}
