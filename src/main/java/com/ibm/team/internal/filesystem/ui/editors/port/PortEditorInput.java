/*
 * Identifies the data a port editor works on: a workspace connection and a component, both
 * required to be non-null when constructed. It reports exists as false, and its getPersistable
 * returns null, so the editor is not saved or restored with the workbench. equals and hashCode let
 * the workbench find an already open editor for the same pair when opening again.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PortEditorInput implements IEditorInput {
	
	private IWorkspaceConnection fWorkspace;
	/**
	 * Both fields are assigned only in the constructor, after the null assertions.
	 */
	private IComponent fComponent;

	public PortEditorInput(IWorkspaceConnection workspace, IComponent component) {
		Assert.isNotNull(workspace);
		Assert.isNotNull(component);
		
		fWorkspace = workspace;
		fComponent = component;
	}
	
	public IWorkspaceConnection getWorkspace() {
		return fWorkspace;
	}
	
	public IComponent getComponent() {
		return fComponent;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		// Returns the same descriptor that PortEditor uses for its title image.
		return ImagePool.PORT_EDITOR_ICON;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		return Messages.PortEditorInput_EDITOR_INPUT_NAME;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return getName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes item ids rather than the objects: 31 * (31 * 1 + component id hash) + resolved
		// workspace id hash.
		result = prime * result + ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
		result = prime * result + ((fWorkspace == null) ? 0 : fWorkspace.getResolvedWorkspace().getItemId().hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		// Components count as equal when their item ids match, and connections are compared with
		// their own equals.
		PortEditorInput other = (PortEditorInput) obj;
		if (fComponent == null) {
			if (other.fComponent != null)
				return false;
		} else if (!fComponent.sameItemId(other.fComponent))
			return false;
		if (fWorkspace == null) {
			if (other.fWorkspace != null)
				return false;
		} else if (!fWorkspace.equals(other.fWorkspace))
			return false;

		return true;
	}
	
}
