/*
 * Editor action delegate that removes the selected file descriptors from the active editor's
 * buildable-files viewer. The workbench supplies its state through two callbacks: setActiveEditor
 * records the target editor, and selectionChanged records the current structured selection. run
 * then reads both, adapts the editor to the viewer, and passes it only the ISubsetFileDesc
 * elements.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.build.ui.subset.editors.BuildableFilesViewer;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Removes the selected file descriptors from the Buildable Files viewer of the active editor.
 * 
 */
public class RemoveFileDescAction  implements IEditorActionDelegate{

	private IStructuredSelection selection;
	private IEditorPart targetEditor;
	
	public void run(IAction action) {
		// With no selection, an empty one, or no editor yet, the action does nothing.
		if (selection == null || selection.isEmpty() || targetEditor == null){
			return;
		}
		BuildableFilesViewer buildableFilesViewer = (BuildableFilesViewer)targetEditor.getAdapter(BuildableFilesViewer.class);
		if (buildableFilesViewer != null){
			List<ISubsetFileDesc> fileDescs = new ArrayList<ISubsetFileDesc>();
			// Elements of other types in a mixed selection are skipped, so removeFiles can receive
			// an empty list.
			for (Iterator iterator = selection.toList().iterator(); iterator.hasNext();) {
				Object object =  iterator.next();
				if (object instanceof ISubsetFileDesc){
					fileDescs.add((ISubsetFileDesc)object);
				}
			}
			buildableFilesViewer.removeFiles(fileDescs);
		}
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		this.targetEditor = targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection){
			this.selection = (IStructuredSelection)selection;
		} else {
			// Clearing the field makes a later run a no-op instead of reusing a stale selection.
			this.selection = null;
		}
	}
}
