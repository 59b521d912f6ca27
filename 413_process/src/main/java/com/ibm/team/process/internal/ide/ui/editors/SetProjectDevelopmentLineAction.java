/*
 * Designates the selected development line as the project's development line in the iteration
 * structure working copy. The action is enabled only for a single IDevelopmentLine that the
 * working copy does not already treat as the project line. After the change, run fully refreshes
 * the viewer and then selects and reveals the same line.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessItem;

import org.eclipse.jface.viewers.TreeViewer;

public class SetProjectDevelopmentLineAction extends ProcessIterationStructureAction {

	public SetProjectDevelopmentLineAction(TreeViewer viewer,IIterationStructureWorkingCopyProvider workingCopyProvider) {
		super(Messages.SetProjectDevelopmentLineAction_0, viewer, workingCopyProvider);
		setImageFile("icons/elcl16/project_devline_co.gif"); //$NON-NLS-1$
		setDisabledImageFile("icons/dlcl16/project_devline_co.gif"); //$NON-NLS-1$
		setToolTipText(Messages.SetProjectDevelopmentLineAction_1);
	}

	@Override
	public void run() {
		IProcessItem item = getSelectedItem();
		if (!(item instanceof IDevelopmentLineHandle)) {
			return;
		}
		IDevelopmentLineHandle developmentLine = (IDevelopmentLineHandle)item;
		getWorkingCopy().setProjectDevelopmentLine(developmentLine);
		// The refresh comes before the reveal, so the line is selected in the refreshed tree.
		fullRefresh();
		selectAndReveal(developmentLine);
	}
	
	@Override
	protected void selectedItemsChanged(IProcessItem[] items) {
		boolean enabled = false;
		if (items.length == 1 && items[0] instanceof IDevelopmentLine) {
			IDevelopmentLine developmentLine = (IDevelopmentLine)items[0];
			enabled = !getWorkingCopy().isProjectDevelopmentLine(developmentLine);
		}
		setEnabled(enabled);
	}
	
}
