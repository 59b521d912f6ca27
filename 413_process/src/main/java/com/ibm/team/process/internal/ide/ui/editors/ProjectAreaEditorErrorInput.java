/*
 * Input for a project area that failed to load, holding its handle, display name and status. It
 * treats its own runtime class, this class and the future class as equivalent inputs.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.IStatus;

public class ProjectAreaEditorErrorInput extends ProcessItemEditorErrorInput {

	protected ProjectAreaEditorErrorInput(IItemHandle itemHandle, String displayName, IStatus status) {
		super(itemHandle, displayName, status);
	}

	protected boolean isEquivalentInputClass(Class theClass) {
		if (this.getClass().equals(theClass) || ProjectAreaEditorErrorInput.class.equals(theClass) || ProjectAreaEditorInputFuture.class.equals(theClass) )
			return true;
		return false;
	}
	
}
