/*
 * Creates a new repository workspace from the first selected element. A selected snapshot, found
 * through an adapter, opens a new-workspace editor prefilled with the snapshot, its repository and
 * the logged-in contributor. Any other element only presets the wizard's initial repository and,
 * where the element provides them, an owner and a parent folder. After the wizard creates the
 * workspace, the handler from getAddChildHandler files it under that owner and folder in a queued
 * background operation.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.domain.MyWorkspacesDomain;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.queries.WorkspacesDomainNode;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wizards.newworkspace.NewWorkspaceWizard;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.AddToFolderOperation;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class NewWorkspaceAction extends AbstractActionDelegate {

    @Override
    public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection sel) {

        // Only the first selected element is considered; the rest of the selection is ignored.
        Object element = sel.getFirstElement();
        if (element != null && Adapters.hasAdapter(element, RawSnapshotWrapper.class)) {
            // new workspace based on a snapshot
            final RawSnapshotWrapper snapshot = (RawSnapshotWrapper) Adapters.getAdapter(element,
                    RawSnapshotWrapper.class);
            // The owner is always the user logged in to the snapshot's repository, whatever
            // repository the snapshot belongs to.
            final ContributorWrapper contributor = new ContributorWrapper(snapshot.getRepository()
                    .loggedInContributor());

            TeamPlacePart2.open(page, TeamPlaceEditorInput.newWorkspace()
                    .setOwner(contributor)
                    .setRepository(snapshot.getRepository())
                    .setOriginalSnapshot(snapshot.getSnapshot()));
            // Returning here keeps the wizard from opening as well.
            return;
        }

        final WizardDialog dialog;
        ITeamRepository initialRepo = null;
        IItemContainerHandle parent = null;
        IItemHandle owner = null;
        // Element types not matched below leave repository, parent and owner null, so the wizard
        // opens with no preset and the handler files nothing.
        if (element instanceof DomainSubtreeRoot) {
            DomainSubtreeRoot root = (DomainSubtreeRoot) element;
            Object categoryElement = root.getCategoryElement();
            // A project area category presets only the repository; with owner and parent null the
            // handler later does nothing.
            if (categoryElement instanceof IProjectAreaHandle) {
                IProjectAreaHandle pah = (IProjectAreaHandle) categoryElement;
                initialRepo = Repositories.getRepository(pah);
                parent = null;
                owner = null;
            } else if (root.getDomain() instanceof MyWorkspacesDomain) {
                // The default repository may be null, in which case no owner is set either.
                initialRepo = Repositories.getDefaultRepository();
                parent = null;
                if (initialRepo != null) {
                    owner = initialRepo.loggedInContributor();
                }
            }
        } else if (element instanceof WorkspacesDomainNode) {
            WorkspacesDomainNode node = (WorkspacesDomainNode) element;
            initialRepo = node.getRepository();
        } else if (element instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) element;
            initialRepo = node.getRepository();
            parent = null;
            owner = node.getRepository().loggedInContributor();
        } else if (element instanceof FolderNode) {
            FolderNode node = (FolderNode) element;
            initialRepo = node.getRepo();
            parent = node.getItem();
            owner = node.getOwner();
        }
        NewWorkspaceWizard wizard = new NewWorkspaceWizard(getContext(), initialRepo, true, getAddChildHandler(owner, parent, initialRepo));
        dialog = new WizardDialog(shell, wizard);
        // Filing into a folder is driven by the wizard's result handler, not by this return code.
        if (dialog.open() != Window.OK) {
            return;
        }
    }

    /**
     * Builds the callback the wizard uses to report the created workspace; owner, parent and
     * initialRepo are captured as they were when the wizard opened.
     */
    IPartResult<AbstractPlaceWrapper> getAddChildHandler(final IItemHandle owner, final IItemContainerHandle parent,
            final ITeamRepository initialRepo) {
        return new IPartResult<AbstractPlaceWrapper>() {
            @Override
            public void setResult(AbstractPlaceWrapper wrapper) {
                // The && binds tighter than ||, so this returns when there is no wrapper or when
                // owner and parent are both null. A non-null owner alone is enough to go on.
                if (wrapper == null || owner == null && parent == null) {
                    return;
                }
                final IWorkspace workspace = wrapper.getWorkspace();
                if (workspace == null) {
                    throw new IllegalStateException("Wrapper should contain a Workspace");
                }
                // If the user switched repositories in the wizard, the captured owner and folder
                // belong to another repository, so the workspace is left unfiled.
                if (!workspace.getOrigin().equals(initialRepo)) {
                    return;
                }
                // Filing talks to the repository, so it is queued on the operation runner rather
                // than run in the callback.
                getOperationRunner().enqueue(getOperationName(), new RepositoryOperation() {
                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
                            OperationFailedException {
                        try {
                            AddToFolderOperation operation = new AddToFolderOperation();
                            operation.add(owner, parent, workspace);
                            operation.run(monitor, problems);
                        } catch (Exception e) {
                            DialogUtil.openError(NewWorkspaceAction.this.getContext().getShell(),
                                    Messages.NewWorkspaceAction_noFolderPermissionTitle,
                                    Messages.NewWorkspaceAction_noFolderPermissionMessage);
                            throw e;
                        }
                    }
                });
            }
        };
    }

    private String getOperationName() {
        return Messages.NewWorkspaceOperation_creating;
    }
}
