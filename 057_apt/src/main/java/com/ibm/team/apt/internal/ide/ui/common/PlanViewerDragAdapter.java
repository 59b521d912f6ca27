/*
 * Drag source for an outline viewer of plan entries. dragStart picks the offered transfer types
 * from the current selection and stores the unwrapped elements in singleton transfers. dragSetData
 * reads them back for the type the drop target asks for, and dragFinished marks dragged plan items
 * as modified once a drop took place. The plan-element transfer is offered for any non-empty
 * selection. Local-selection and URI-reference transfers are added only when every element has an
 * external form from convertToExternal.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.widgets.PlanElementSelectionTransfer;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineViewer;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

public class PlanViewerDragAdapter extends DragSourceAdapter {

	private final OutlineViewer fOutlineViewer;

	public PlanViewerDragAdapter(OutlineViewer outlineViewer) {
		fOutlineViewer= outlineViewer;
	}

	@Override
	public void dragStart(DragSourceEvent e) {
		IStructuredSelection selection= (IStructuredSelection) fOutlineViewer.getSelection();
		if (selection.isEmpty()) {
			// don't initiate a drag if selection is empty
			((DragSource) e.widget).setTransfer(new Transfer[0]);
			e.doit= false;
			return;
		}
		List<Transfer> supportedTransfers= new ArrayList<Transfer>(2);
		PlanElementSelectionTransfer pt= PlanElementSelectionTransfer.getTransfer();
		LocalSelectionTransfer lt= LocalSelectionTransfer.getTransfer();
		URIReferenceTransfer ut= URIReferenceTransfer.getInstance();

		// The plan-element transfer carries the model elements unwrapped from their view entries,
		// stamped with this event.
		pt.setSelection(convertSelection(selection));
		pt.setSelectionSetTime(e);
		supportedTransfers.add(pt);
		
		// Null when any element lacks an external form; the drag then offers only the plan-element
		// transfer.
		IStructuredSelection externalSelection= validateSelection(selection);
		if (externalSelection != null) {
			lt.setSelection(externalSelection);
			supportedTransfers.add(lt);
			supportedTransfers.add(ut);
		}
		((DragSource) e.widget).setTransfer(supportedTransfers.toArray(new Transfer[supportedTransfers.size()]));
		e.doit= true;
	}

	@Override
	public void dragSetData(DragSourceEvent e) {
		// URI references are built from the local selection stored at drag start. Elements for
		// which Hyperlinks gives no reference are skipped, and the data request is refused if none
		// remain.
		if (URIReferenceTransfer.getInstance().isSupportedType(e.dataType)) {
			IStructuredSelection selection= (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
			if (selection == null || selection.isEmpty()) {
				e.doit= false;
				return;
			}
			
			Collection<URIReference> references= new ArrayList<URIReference>(selection.size());
			for (Iterator<?> iter= selection.iterator(); iter.hasNext();) {
				Object element= iter.next();
				URIReference reference= Hyperlinks.createHyperlink(element);
				if (reference != null) {
					references.add(reference);
				}
			}
			if (references.isEmpty()) {
				e.doit= false;
				return;
			}
			else {
				e.data= references.toArray(new URIReference[references.size()]);
			}
			
		} else if (LocalSelectionTransfer.getTransfer().isSupportedType(e.dataType)) {
			e.data= LocalSelectionTransfer.getTransfer().getSelection();
			
		} else if (PlanElementSelectionTransfer.getTransfer().isSupportedType(e.dataType)) {
			e.data= PlanElementSelectionTransfer.getTransfer().getSelection();
		}
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// DROP_NONE means nothing was dropped, so no item is marked modified.
		if (event.detail == DND.DROP_NONE)
			return;
		
		// Reads the viewer's selection as it is now, not the copy stored in the transfers at drag
		// start.
		IStructuredSelection selection= (IStructuredSelection) fOutlineViewer.getSelection();
		for (Iterator<IViewEntry<?>> iter= selection.iterator(); iter.hasNext();) {
			IViewEntry<?> element= iter.next();
			// Only entries whose element is a PlanItem are marked modified; the others are left as
			// they are.
			if (EntryUtils.isType(element, PlanItem.class)) {
				((PlanItem) element.getElement()).modified();
			}
		}
	}

	/**
	 * Hook for subclasses: the default returns the element unchanged, and returning null removes
	 * the external transfers for the whole drag.
	 */
	protected Object convertToExternal(Object in) {
		return in;
	}

	/**
	 * All or nothing: one element without an external form makes the whole result null.
	 */
	private IStructuredSelection validateSelection(IStructuredSelection selection) {
		if (selection.isEmpty())
			return null;
		
		int resultPos= 0;
		Object[] result= new Object[selection.size()];
		for (Iterator<IViewEntry<?>> iter= selection.iterator(); iter.hasNext();) {
			IViewEntry<?> element= iter.next();
			Object externalElement= convertToExternal(element.getElement());
			if (externalElement == null) {
				return null;
			}
			result[resultPos++]= externalElement;
		}
		return new StructuredSelection(result);
	}

	/**
	 * Unwraps each view entry to its model element; an empty selection is returned unchanged.
	 */
	private IStructuredSelection convertSelection(IStructuredSelection selection) {
		if (selection.isEmpty())
			return selection;
		
		List<Object> elements= new ArrayList<Object>(selection.size());
		for (Iterator<IViewEntry<?>> iter= selection.iterator(); iter.hasNext();) {
			IViewEntry<?> element= iter.next();
			elements.add(element.getElement());
		}
		return new StructuredSelection(elements);
	}

}
