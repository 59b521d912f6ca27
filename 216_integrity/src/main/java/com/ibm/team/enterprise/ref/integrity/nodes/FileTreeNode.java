/*
 * Wraps a workspace file as a node in the reference tree, labelled by the file name, with an icon
 * chosen by whether the file's project has ZComponentNature. Double-click and the "open" action
 * both go to openFileEditor, and "edit_properties" opens the workbench property dialog on the
 * file.
 */
package com.ibm.team.enterprise.ref.integrity.nodes;

import com.ibm.team.enterprise.common.common.ZComponentNature;
import com.ibm.team.enterprise.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.Images;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.process.common.IProjectArea;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public class FileTreeNode extends ReferenceTreeNode {

	public FileTreeNode(Object value) {
		super(value);
	}

	@Override
	public Image getImage() {
		
		// A value that is not an IFile, or hasNature throwing for a closed or missing project,
		// falls through to the generic file icon.
		try {
			IFile file = (IFile) value;
			IProject project = file.getProject();
			if (project.hasNature(ZComponentNature.ID))
				return Activator.getImage("icons/obj16/zfile_nav.gif");
		} catch (Exception e) {
			// return default image
		}
		return Images.getSpecifiedImage("etool16/file_obj");
	}

	@Override
	public String getLabel() {
		return ((IFile) getValue()).getName();
	}

	@Override
	public void handleDoubleClick(IWorkbenchSite site, IProjectArea projectArea) {
		openFileEditor(site);
	}

	@Override
	public void performAction(String actionKey, IWorkbenchSite site) {
		// actionKey must not be null, since equals is called on it; unknown keys do nothing.
		if (actionKey.equals("edit_properties"))
			openPropertiesEditor(site);
		if (actionKey.equals("open"))
			openFileEditor(site);
	}

	private void openPropertiesEditor(IWorkbenchSite site) {
		
		final PreferenceDialog dialog = PropertyDialog.createDialogOn(site.getShell(), null, this.getValue());
		if (null != dialog) {
			dialog.open();
		}
	}

	private void openFileEditor(IWorkbenchSite site) {
		
		// A PartInitException from opening the editor is only printed, so the caller sees no
		// failure.
		if (getValue() instanceof IFile) {
			final IFile file = (IFile) getValue();
			try {
				IDE.openEditor(site.getPage(), file);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean supportsAction(String actionKey) {
		// True only for the two keys that performAction handles.
		if (!actionKey.equals("open") && !actionKey.equals("edit_properties"))
			return false;
		return true;
	}

	/**
	 * File nodes define no separate image for the active or archived state, so both return null.
	 */
	@Override
	public Image getActiveImage() {
		return null;
	}

	@Override
	public Image getArchivedImage() {
		return null;
	}

}
