package com.ibm.team.apt.internal.ide.ui.mywork;

import org.eclipse.jface.viewers.ISelection;

/**
 * Provides a way to synchronize the selection of multiple views.
 */
public interface ISelectionMediator {
	
	/**
	 * The selection to share.
	 * @param selection The selection to share
     * @param forceReveal Whether new selection should be made visible to user
	 */
	public void setSelection(ISelection selection, boolean forceReveal);
}
