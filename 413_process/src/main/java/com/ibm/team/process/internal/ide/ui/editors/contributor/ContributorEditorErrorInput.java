/*
 * Editor input used when a contributor fails to load; it treats itself, ContributorEditorInput and
 * ContributorEditorInputFuture as equivalent input classes, so an input of any of these three
 * kinds can match it.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.process.internal.ide.ui.editors.ProcessItemEditorErrorInput;
import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.IStatus;

public class ContributorEditorErrorInput extends ProcessItemEditorErrorInput {

	protected ContributorEditorErrorInput(IItemHandle itemHandle, String displayName, IStatus status) {
		super(itemHandle, displayName, status);
	}

	protected boolean isEquivalentInputClass(Class theClass) {
		if (this.getClass().equals(theClass)
				|| ContributorEditorInput.class.equals(theClass)
				|| ContributorEditorInputFuture.class.equals(theClass))
			return true;
		
		return false;
	}


}
