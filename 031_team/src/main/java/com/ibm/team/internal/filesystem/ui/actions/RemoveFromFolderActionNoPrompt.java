package com.ibm.team.internal.filesystem.ui.actions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * {@link Action} that implements removing an item from a folder. It will not
 * do any confirmation.
 * <p>
 * Makes use of {@link RemoveFromFolderOperation}.
 * </p>
 */
public class RemoveFromFolderActionNoPrompt extends RemoveFromFolderAction {

	/**
	 * Always confirms without showing a dialog, so removal goes ahead without asking the user.
	 */
	@Override
	protected boolean confirm(Shell shell, IStructuredSelection selection) {
		return true;
	}
}
