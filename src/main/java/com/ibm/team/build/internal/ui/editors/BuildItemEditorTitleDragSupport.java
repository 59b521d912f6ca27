/*
 * Lets the user drag the build item shown in an editor's title, offering it both as a local
 * selection and as URI references. dragStart puts the item into the shared local selection
 * transfer, or vetoes the drag when the editor has no item. dragSetData then hands out whichever
 * form the drop target asked for, and dragFinished clears the shared selection. The types from
 * getTransferTypes are the ones dragSetData checks.
 */
package com.ibm.team.build.internal.ui.editors;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

public class BuildItemEditorTitleDragSupport extends DragSourceAdapter {

	private final BuildItemEditor fEditor;
	
	public BuildItemEditorTitleDragSupport(BuildItemEditor editor) {
		ValidationHelper.validateNotNull("editor", editor); //$NON-NLS-1$
		fEditor = editor;
	}
	
	protected BuildItemEditor getEditor() {
		return fEditor;
	}
	
	protected Transfer[] getTransferTypes() {
		return new Transfer[] { getLocalSelectionTransfer(), getURIReferenceTransfer()};
	}
	
	protected LocalSelectionTransfer getLocalSelectionTransfer() {
		return LocalSelectionTransfer.getTransfer();
	}
	
	@Override
	public void dragStart(DragSourceEvent event) {
		// The item is read when the drag starts, so an editor whose getBuildItem returns null
		// never starts a drag.
		IItem buildItem = getEditor().getBuildItem();
		if (buildItem == null) {
			/* Can't drag for a null build item.
			 */
			event.doit = false;
		} else {
			// The local selection transfer holds a single shared selection, which dragSetData
			// returns and dragFinished clears.
			getLocalSelectionTransfer().setSelection(new StructuredSelection(buildItem));
		}
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		if (getLocalSelectionTransfer().isSupportedType(event.dataType)) {
			event.data = getLocalSelectionTransfer().getSelection();
		} else if (getURIReferenceTransfer().isSupportedType(event.dataType)) {
			// References are built anew on each request from the editor's current build item.
			event.data = createURIReferences();
		}
	}


	protected URIReferenceTransfer getURIReferenceTransfer() {
		return URIReferenceTransfer.getInstance();
	}

	/**
     * Create URI references representing the editor's build item; empty if there is none.
     */
    private URIReference[] createURIReferences() {
        IItem buildItem = getEditor().getBuildItem();
        if (buildItem != null) {
            URIReference reference = Hyperlinks.create(buildItem, null);
            // When no reference can be made, an empty array is returned rather than null.
            if (reference != null) {
                return new URIReference[] { reference };
            }
        }
        return new URIReference[0];
    }

	@Override
	public void dragFinished(DragSourceEvent event) {
		// Runs after a drop or a cancel, so the item does not stay in the shared transfer.
		getLocalSelectionTransfer().setSelection(null);
	}
}
