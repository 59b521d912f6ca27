/*
 * Represents a workspace folder in the reference tree, labelled by its name, with an icon chosen
 * by whether its project has ZComponentNature. Its only action is "edit_properties", which opens
 * the workbench property dialog on the folder; double-click does nothing.
 */
package com.ibm.team.enterprise.ref.integrity.nodes;

import com.ibm.team.enterprise.common.common.ZComponentNature;
import com.ibm.team.enterprise.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.Images;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.process.common.IProjectArea;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public class FolderTreeNode extends ReferenceTreeNode {

	public FolderTreeNode(Object value) {
		super(value);
	}

	@Override
	public Image getImage() {
		
		// A non-folder value, or hasNature throwing for a closed or missing project, drops to the
		// generic folder icon.
		try {
			IFolder folder = (IFolder) value;
			IProject project = folder.getProject();
			if (project.hasNature(ZComponentNature.ID))
				return Activator.getImage("icons/obj16/zfold_nav.gif");
		} catch (Exception e) {
			// return default image
		}
		return Images.getSpecifiedImage("etool16/fldr_obj");
	}

	@Override
	public String getLabel() {
		return ((IFolder) getValue()).getName();
	}

	@Override
	public void handleDoubleClick(IWorkbenchSite site, IProjectArea projectArea) {
	}

	@Override
	public void performAction(String actionKey, IWorkbenchSite site) {
		
		if (actionKey.equals("edit_properties"))
			openPropertiesEditor(site);
	}

	private void openPropertiesEditor(IWorkbenchSite site) {
		
		// The null check covers createDialogOn producing no dialog, in which case nothing is
		// shown.
		final PreferenceDialog dialog = PropertyDialog.createDialogOn(site.getShell(), null, this.getValue());
		if (null != dialog) {
			dialog.open();
		}
	}
	
	@Override
	public boolean supportsAction(String actionKey) {
		// Only "edit_properties" is supported, the single key performAction acts on.
		if (!actionKey.equals("edit_properties"))
			return false;
		return true;
	}

	/**
	 * No distinct image exists for the active or archived state.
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
