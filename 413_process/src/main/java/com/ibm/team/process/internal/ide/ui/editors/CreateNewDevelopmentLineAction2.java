/*
 * Asks for an identifier and a name, creates a development line with them in the
 * iteration-structure working copy, and then selects and reveals the new line in the tree. The
 * action does not depend on the selection, so it stays enabled.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessItem;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;

public class CreateNewDevelopmentLineAction2 extends ProcessModelAction2 {

	public CreateNewDevelopmentLineAction2(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider) {
		super(Messages.CreateNewDevelopmentLineAction2_0, viewer, workingCopyProvider);
		setToolTipText(Messages.CreateNewDevelopmentLineAction2_1);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.ProcessModelAction2#run()
	 */
	@Override
	public void run() {
		NameDialog dialog = new NameDialog(
				getShell(),
				Messages.CreateNewDevelopmentLineAction2_2,
				Messages.CreateNewDevelopmentLineAction2_6,
				Messages.CreateNewDevelopmentLineAction2_4,
				"com.ibm.team.process.ide.ui.csh_create_dev_line");  //$NON-NLS-1$
		dialog.showMessage(Messages.CreateNewDevelopmentLineAction2_5);
		// A null or blank identifier ends the action without creating anything.
		if (dialog.open() == Window.OK) {
			String newId = dialog.getIdentifier();
			if (newId != null && newId.trim().length() > 0) {
				String newName = dialog.getName();
				// A blank name falls back to the identifier. For example, id "dl1" with an empty
				// name gives a line named "dl1".
				if (newName == null || newName.trim().length() == 0) {
					newName = newId;
				}
				IDevelopmentLine developmentLine = getWorkingCopy().createDevelopmentLine(newId, newName);
				selectAndReveal(developmentLine);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.ProcessModelAction2#selectedItemsChanged(com.ibm.team.process.common.IProcessItem[])
	 */
	@Override
	protected void selectedItemsChanged(IProcessItem[] selection) {
		// Enabled for every selection, including an empty one, because a new development line
		// needs no parent item.
		setEnabled(true);
	}
}
