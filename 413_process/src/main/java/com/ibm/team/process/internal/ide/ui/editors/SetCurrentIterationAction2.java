/*
 * Makes the single selected iteration the current one in the working copy. The action is enabled
 * only for a leaf iteration that is not already the current leaf, and an archived iteration
 * qualifies only when its development line is archived too.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;

import org.eclipse.jface.viewers.TreeViewer;

public class SetCurrentIterationAction2 extends ProcessModelAction2 {

	public SetCurrentIterationAction2(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider) {
		super(Messages.SetCurrentIterationAction2_0, viewer, workingCopyProvider);
		setImageFile("icons/elcl16/current_phase_co.gif"); //$NON-NLS-1$
		setDisabledImageFile("icons/dlcl16/current_phase_co.gif"); //$NON-NLS-1$
		setToolTipText(Messages.SetCurrentIterationAction2_3);
	}
	
	@Override
	public void run() {
		IProcessItem selectedItem = getSelectedItem();
		if (selectedItem instanceof IIterationHandle) {
			getWorkingCopy().setCurrentIteration((IIterationHandle)selectedItem, true);
			// The selection does not change, so no event fires. Re-checking here disables the
			// action now that the iteration is current.
			selectedItemsChanged(getSelectedItems());
		}
	}

	@Override
	protected void selectedItemsChanged(IProcessItem[] elements) {
		boolean enabled = false;
    	if (elements.length == 1 && elements[0] instanceof IIteration) {
    		IIteration iteration = (IIteration)elements[0];
			// The assignment in the condition leaves enabled false for a non-leaf iteration or the
			// current leaf iteration.
			if (enabled = getWorkingCopy().isLeafIteration(iteration, true) && !getWorkingCopy().isCurrentLeafIteration(iteration)) {
				// An archived leaf iteration stays enabled only if its development line is
				// archived as well.
				if (enabled && iteration.isArchived()) {
					IDevelopmentLine developmentLine = getWorkingCopy().getDevelopmentLine(iteration);
					enabled = developmentLine.isArchived();
				}
			}
		}
    	setEnabled(enabled);
	}
}
