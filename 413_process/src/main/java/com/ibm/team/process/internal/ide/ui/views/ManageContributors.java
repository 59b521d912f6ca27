/*
 * Provides a context-menu action on a repository that lets the user pick contributors and opens an
 * overview editor for each chosen one. selectionChanged stores the selection and enables the
 * action only when it is non-empty and its first element is a logged-in repository; setActivePart
 * keeps the part whose shell and page run uses. Choosing more than a fixed number of contributors
 * asks for confirmation before the dialog may close.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ManageContributors extends ActionDelegate implements IObjectActionDelegate {
	/**
	 * Threshold above which opening one editor per contributor needs confirmation; 25 chosen
	 * contributors pass silently, 26 prompt.
	 */
	private static final int LARGE_NUMBER_OF_EDITORS = 25;
	private IWorkbenchPart fWorkbenchPart;
	private IStructuredSelection fSelection;

	public ManageContributors() {
	}

	/*
	 * @see IObjectActionDelegate#setActivePart
	 */
	public void setActivePart(IAction a, IWorkbenchPart workbenchPart) {
		fWorkbenchPart = workbenchPart;
	}

	/*
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		final TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(fWorkbenchPart.getSite().getShell(), (ITeamRepository) fSelection.getFirstElement()) {
			// Overriding close lets a declined confirmation keep the dialog open with its choices
			// intact, instead of returning and opening every editor.
			public boolean close() {
				if (getReturnCode() == Window.OK) {
					IContributorHandle[] contributorResult = getContributorResult();
					if (contributorResult.length > LARGE_NUMBER_OF_EDITORS && !MessageDialog.openConfirm(fWorkbenchPart.getSite().getShell(), Messages.ManageContributors_1, NLS.bind(Messages.ManageContributors_2,
							 Integer.toString(contributorResult.length)))) {
						// Returning false leaves the dialog open so the user can reduce the
						// selection.
						return false;
					}
				}
				return super.close();
			}
		};
		dialog.setTitle(Messages.ManageContributors_0);
		if (dialog.open() != Window.OK)
			return;
		IContributorHandle[] contributorResult = dialog.getContributorResult();
		for (int i = 0; i < contributorResult.length; i++) {
			IContributorHandle contributorHandle = contributorResult[i];
			// Each chosen contributor gets its own editor, opened on the page id given here.
			EditorUtilities.openContributorEditor(fWorkbenchPart.getSite().getPage(), contributorHandle, "contributorOverview"); //$NON-NLS-1$
		}
	}

	/*
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = (IStructuredSelection) selection;
		action.setEnabled(!fSelection.isEmpty() && ((ITeamRepository) fSelection.getFirstElement()).loggedIn());
	}
}
