package com.ibm.team.enterprise.scd.ide.ui.editor;

import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input of the scan configurations editor: the project area whose streams and scan
 * configurations are edited. The editor fetches the area through the handle's origin repository.
 */
public class ScanConfigurationsEditorInput implements IEditorInput {

	private final IProjectAreaHandle projectArea;

	public ScanConfigurationsEditorInput(IProjectAreaHandle projectArea) {
		this.projectArea = projectArea;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return Messages.ScanConfigurationsEditor_TITLE;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IProjectAreaHandle.class) {
			return projectArea;
		}
		return null;
	}

	/**
	 * Inputs on the same project area are equal, so the workbench reuses an editor already open on it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ScanConfigurationsEditorInput)) {
			return false;
		}
		return projectArea.sameItemId(((ScanConfigurationsEditorInput) obj).projectArea);
	}

	@Override
	public int hashCode() {
		return projectArea.getItemId().hashCode();
	}
}
