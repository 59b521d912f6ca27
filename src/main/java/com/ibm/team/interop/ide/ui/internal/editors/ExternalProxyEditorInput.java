package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.rcp.ui.internal.ExternalProxyWorkingCopy;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Identity is the proxy item id, so reopening the same proxy reuses its editor.
 */
public class ExternalProxyEditorInput extends PlatformObject implements IEditorInput {

	private final ExternalProxyWorkingCopy fWorkingCopy;

	public ExternalProxyEditorInput(ITeamRepository repository, UUID externalProxyItemId) {
		
		// Only the repository is required; the item id may be null.
		if (repository == null) {
			throw new IllegalArgumentException("repository cannot be null");
		}

		// Each input creates its own working copy. The editor disposes it.
		fWorkingCopy = new ExternalProxyWorkingCopy(repository, externalProxyItemId, true);
	}
	

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return fWorkingCopy.getImage();
	}

	@Override
	public String getName() {
		return fWorkingCopy.getName();
	}

	public IPersistableElement getPersistable() {
		// No persistable element, so the editor is not restored after a workbench restart.
		return null;
	}

	public String getToolTipText() {
		return fWorkingCopy.getToolTipText();
	}

	/**
	 * Compares this editor input for equality with the given object.
	 * The result is true if the argument is this object or is a
	 * <code>ExternalProxyEditorInput</code> object that refers to the same 
	 * ExternalProxy item id; other objects are compared by the superclass.
	 * 
	 * @param o the object to compare against
	 * @return true if this editor input is equal to the given object,
	 *          and false otherwise
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof ExternalProxyEditorInput) {
			ExternalProxyEditorInput input = (ExternalProxyEditorInput) o;
			UUID thisUuid = fWorkingCopy.getExternalProxyItemId();
			UUID thatUuid = input.getWorkingCopy().getExternalProxyItemId();
			// Two inputs with null ids count as equal.
			if (thisUuid == null) {
				if (thatUuid == null) {
					return true;
				}
				return false;
			}
			if (thatUuid == null) {
				return false;
			}
			return (thisUuid.equals(thatUuid));
		}
		// PlatformObject keeps Object.equals, and this == o was already checked, so this gives
		// false.
		return super.equals(o);
	}
	
	public ExternalProxyWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}
}
