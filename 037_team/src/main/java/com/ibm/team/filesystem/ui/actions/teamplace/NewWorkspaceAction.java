/*
 * Starts creation of a new repository workspace from the first selected element. A snapshot opens
 * the workspace editor directly: the logged-in contributor is the owner, and the new workspace is
 * seeded from the snapshot. Any other selection runs the new-workspace wizard. When the selection
 * is a project area node or a repository node, the wizard is given that repository as its initial
 * choice; otherwise it gets null.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wizards.newworkspace.NewWorkspaceWizard;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class NewWorkspaceAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
		Object element = sel.getFirstElement();
		if (element != null && Adapters.hasAdapter(element, RawSnapshotWrapper.class)) {
			final RawSnapshotWrapper snapshot = (RawSnapshotWrapper) Adapters.getAdapter(element, RawSnapshotWrapper.class);

			// The owner is always the user logged into the snapshot's repository, not the
			// snapshot's original owner.
			ContributorWrapper contributor = new ContributorWrapper(snapshot.getRepository().loggedInContributor());
			TeamPlacePart2.open(page,
					TeamPlaceEditorInput.newWorkspace().setOwner(contributor).setRepository(snapshot.getRepository()).setOriginalSnapshot(
							snapshot.getSnapshot()));
		} else {
			// Stays null unless a project area or repository node is selected, leaving the wizard
			// without a preselected repository.
			ITeamRepository initialRepo = null;
			if (element instanceof DomainSubtreeRoot) {
				DomainSubtreeRoot root = (DomainSubtreeRoot) element;
				Object categoryElement = root.getCategoryElement();
				if (categoryElement instanceof IProjectAreaHandle) {
					IProjectAreaHandle pah = (IProjectAreaHandle) categoryElement;
					initialRepo = Repositories.getRepository(pah);
				}
			} else if (element instanceof RepositoryNode) {
				RepositoryNode node = (RepositoryNode) element;
				initialRepo = node.getRepository();
			}

			NewWorkspaceWizard wizard = new NewWorkspaceWizard(getContext(), initialRepo);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			int ret = dialog.open();
			// Cancelling ends the action, and finishing does too, since nothing follows the
			// wizard.
			if (ret != Window.OK)
				return;
		}
	}

}
