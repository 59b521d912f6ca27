/*
 * Marks the selected iteration as current in the iteration structure working copy. The action is
 * enabled only for exactly one IIteration that is not already current. An archived iteration
 * qualifies only when its development line is archived too. After the change, run re-evaluates
 * enablement against the same selection.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;

import org.eclipse.jface.viewers.TreeViewer;

public class SetCurrentIterationAction extends ProcessIterationStructureAction {

	public SetCurrentIterationAction(TreeViewer viewer,IIterationStructureWorkingCopyProvider workingCopyProvider) {
		super(Messages.SetCurrentIterationAction_0, viewer, workingCopyProvider);
		setImageFile("icons/elcl16/current_phase_co.gif"); //$NON-NLS-1$
		setDisabledImageFile("icons/dlcl16/current_phase_co.gif"); //$NON-NLS-1$
		setToolTipText(Messages.SetCurrentIterationAction_3);
	}

	@Override
	public void run() {
		IProcessItem item = getSelectedItem();
		if (!(item instanceof IIterationHandle)) {
			return;
		}
		getWorkingCopy().setCurrentIteration((IIterationHandle) item, true);
		// Enablement is recomputed right away, so the button reflects the working copy as it is
		// after the change.
		selectedItemsChanged(getSelectedItems());
	}

	@Override
	protected void selectedItemsChanged(IProcessItem[] items) {
		boolean enabled = false;
		if (items.length == 1 && items[0] instanceof IIteration) {
			IIteration iteration = (IIteration)items[0];
			enabled = !getWorkingCopy().isCurrentIteration(iteration);
			if (enabled) {
				// For example, an archived iteration in a line that is not archived stays
				// disabled, while one in an archived line is enabled.
				if (iteration.isArchived()) {
					IDevelopmentLine developmentLine = getWorkingCopy().getDevelopmentLine(iteration);
					enabled = developmentLine.isArchived();
				}
			}
		}
		setEnabled(enabled);
	}

}
