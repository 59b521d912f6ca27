/*
 * Tree viewer action that clears the working copy's project development line when that line is the
 * selected item. selectedItemsChanged enables it only for a single selected IDevelopmentLine that
 * the working copy reports as its project development line.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessItem;

import org.eclipse.jface.viewers.TreeViewer;

public class RemoveProjectDevelopmentLineAction extends ProcessIterationStructureAction {

	public RemoveProjectDevelopmentLineAction(TreeViewer viewer, IIterationStructureWorkingCopyProvider provider) {
		super(Messages.RemoveProjectDevelopmentLineAction_0, viewer, provider);
		this.setToolTipText(Messages.RemoveProjectDevelopmentLineAction_1);
	}

	public void run() {
		IProcessItem selectedElement = getSelectedItem();
		if (selectedElement instanceof IDevelopmentLineHandle) {
			IDevelopmentLineHandle dlHandle = (IDevelopmentLineHandle) selectedElement;
			// The removal happens only for the project line, but any development line handle still
			// leads to a refresh and a reselect.
			if (getWorkingCopy().isProjectDevelopmentLine(dlHandle)) {
				getWorkingCopy().removeProjectDevelopmentLine();
			}
			fullRefresh();
			// Reselecting the same handle after fullRefresh keeps it visible in the rebuilt tree.
			selectAndReveal(dlHandle);
		}
	}

	protected void selectedItemsChanged(IProcessItem[] selectedItems) {
		boolean enabled = false;
		if (selectedItems.length == 1 && selectedItems[0] instanceof IDevelopmentLine) {
			IDevelopmentLine dl = (IDevelopmentLine) selectedItems[0];
			if (getWorkingCopy().isProjectDevelopmentLine(dl)) {
				enabled = true;
			}
		}
		setEnabled(enabled);
	}
}
