package com.ibm.team.enterprise.build.ui.subset.dnd;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Widget;

/**
 * Implements drag support for resources.
 */
public class BuildSubsetFilesDragSourceAdapter extends DragSourceAdapter {
	
	// The viewer that supports the drag:
	private final StructuredViewer viewer;
	
	// Set while a drag operation is active:
	public static Widget CURRENT_SOURCE;

	/**
	 * Creates a new drag adapter.
	 * @param viewer
	 * 		the viewer to support dragging from
	 */
	public BuildSubsetFilesDragSourceAdapter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.DragSourceAdapter#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragStart(DragSourceEvent event) {
		// This is a separate static field from the criteria drag source's. The criteria drop
		// target compares only against BuildSubsetCriteriaDragSourceAdapter.CURRENT_SOURCE.
		CURRENT_SOURCE = viewer.getControl();
		// The selection is kept in the shared LocalSelectionTransfer, not serialized. Drop targets
		// read it from there.
		LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.DragSourceAdapter#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragFinished(DragSourceEvent event) {
		// Clears the source and selection so the next drag starts without stale state.
		CURRENT_SOURCE = null;
		LocalSelectionTransfer.getTransfer().setSelection(null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.DragSourceAdapter#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragSetData(DragSourceEvent event) {
		if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
			event.data = LocalSelectionTransfer.getTransfer().getSelection();
		}
	}

	/**
	 * Installs drag support on the specified viewer.
	 * @param viewer
	 * 		the viewer on which to install support
	 */
	public static void installDragSupport(StructuredViewer viewer) {
		// The empty anonymous subclass behaves exactly like the adapter.
		viewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_TARGET_MOVE,
			new Transfer[] { LocalSelectionTransfer.getTransfer() },
			new BuildSubsetFilesDragSourceAdapter(viewer) {});
	}

}
