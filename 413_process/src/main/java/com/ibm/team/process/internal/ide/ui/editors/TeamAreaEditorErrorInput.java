/*
 * Error input for a team area editor whose equivalence check accepts itself, TeamAreaEditorInput
 * and TeamAreaEditorInputFuture as equivalent input classes.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.IStatus;

public class TeamAreaEditorErrorInput extends ProcessItemEditorErrorInput {
	/**
	 * Item handle and status go to the generic error input; the refresher later reads the handle
	 * back to reload.
	 */
	protected TeamAreaEditorErrorInput(IItemHandle itemHandle, String displayName, IStatus status) {
		super(itemHandle, displayName, status);
	}
	
	/*
	 * @see AbstractOperatableEditorInputFuture#isEquivalentInputClass(Class)
	 */
	protected boolean isEquivalentInputClass(Class theClass) {
		return getClass().equals(theClass)
			|| TeamAreaEditorInput.class.equals(theClass)
			|| TeamAreaEditorInputFuture.class.equals(theClass);
	}
}
