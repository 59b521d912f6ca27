/*
 * Opens an iteration properties dialog for the selected item and creates an iteration under it in
 * the working copy. The iteration takes the entered id, name, type, dates and toggle state, and is
 * then selected in the tree. The action is enabled only for exactly one unarchived item, which
 * becomes the new iteration's parent.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;

import java.util.Date;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;

public class CreateNewIterationAction2 extends ProcessModelAction2 {

	
	public CreateNewIterationAction2(TreeViewer viewer, IIterationStructureWorkingCopyProvider workingCopyProvider) {
		super(Messages.CreateNewIterationAction2_0, viewer, workingCopyProvider);
		setToolTipText(Messages.CreateNewIterationAction2_1);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.ProcessModelAction2#run()
	 */
	@Override
	public void run() {
		// Read before the dialog opens and passed as the parent to createIteration. The enablement
		// rule ensures it is a single unarchived item.
		IProcessItem selection = getSelectedItem();
		
		IterationPropertiesDialog dialog = new IterationPropertiesDialog(
				getShell(), 
				Messages.CreateNewIterationAction2_2,
				Messages.CreateNewIterationAction2_7,
				Messages.CreateNewIterationAction2_4, 
				"com.ibm.team.process.ide.ui.csh_create_iteration"); //$NON-NLS-1$
		dialog.showMessage(Messages.CreateNewIterationAction2_5);
		// The start date defaults to the current time, and the end date starts unset.
		dialog.showDates(new Date(), null);
		// The toggle starts off. Its final state becomes the last argument to createIteration.
		dialog.showToogle(Messages.CreateNewIterationAction2_6, false);
		dialog.setIterationsWorkingCopy(getWorkingCopy());
		if (dialog.open() == Window.OK) {
			String newId = dialog.getIdentifier();
			if (newId != null && newId.trim().length() > 0) {
				String newName = dialog.getName();
				// A blank name falls back to the identifier, so id "it1" with no name gives an
				// iteration named "it1".
				if (newName == null || newName.trim().length() == 0) {
					newName = newId;
				}
				IIteration iteration = getWorkingCopy().createIteration(selection, dialog.getIterationType(), newId, newName, dialog.getStartDate(), dialog.getEndDate(), dialog.getToggleState());
				selectAndReveal(iteration);
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.ProcessModelAction2#selectedItemsChanged(com.ibm.team.process.common.IProcessItem[])
	 */
	@Override
	protected void selectedItemsChanged(IProcessItem[] selection) {
		// Disabled for an empty selection, for several items, or when the selection includes an
		// archived item.
		setEnabled(selection.length == 1 && !isArchived(selection));
	}

}
