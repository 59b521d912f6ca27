/*
 * Sets the always-build flag of the selected subset file descriptors to the value from
 * isAlwaysBuild, then tells the editor's BuildableFilesViewer which descriptors changed. The
 * workbench supplies the editor through setActiveEditor and the selection through selectionChanged
 * before run is called.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.build.ui.subset.editors.BuildableFilesViewer;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Sets the always-build flag on buildable files.
 */
public class EnableAlwaysBuildFileDescAction implements IEditorActionDelegate {
	
	private IStructuredSelection selection;
	private IEditorPart targetEditor;
	
	public void run(IAction action) {
		if (selection == null || selection.isEmpty() || targetEditor == null) {
			return;
		}

		// The active editor must adapt to a BuildableFilesViewer; editors that cannot adapt make
		// the action do nothing.
		BuildableFilesViewer viewer = (BuildableFilesViewer) targetEditor.getAdapter(BuildableFilesViewer.class);
		if (viewer == null) {
			return;
		}
		
		List<ISubsetFileDesc> modifiedFiles = new ArrayList<ISubsetFileDesc>();
		boolean newValue = isAlwaysBuild();
		for (Object o : selection.toList()) {
			if (o instanceof ISubsetFileDesc) {
				ISubsetFileDesc fileDesc = (ISubsetFileDesc) o;
				// Only descriptors whose flag actually changes are updated and reported.
				if (fileDesc.isAlwaysBuild() != newValue) {
					fileDesc.setAlwaysBuild(newValue);
					modifiedFiles.add(fileDesc);
				}
			}
		}
		
		// The viewer is notified even when the list is empty, for example when every selected file
		// already had the target value.
		viewer.childrenModified(modifiedFiles);
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		this.targetEditor = targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
		} else {
			this.selection = null;
		}
	}

	/**
	 * DisableAlwaysBuildFileDescAction overrides this to return false, so both actions share run.
	 */
	protected boolean isAlwaysBuild() {
		return true;
	}

}
