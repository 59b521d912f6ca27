/*
 * Base editor input for process containers that hands back the inherited working copy typed as a
 * container working copy.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessContainer;

public abstract class ProcessContainerEditorInput extends ProcessItemEditorInput {

	protected ProcessContainerEditorInput(IProcessContainer processContainer, String activePageId) {
		super(processContainer, activePageId);
	}

	public IProcessContainerWorkingCopy getProcessContainerWorkingCopy() {
		// Throws ClassCastException if the inherited working copy is of another kind.
		return (IProcessContainerWorkingCopy) getWorkingCopy();
	}

}
