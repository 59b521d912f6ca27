/*
 * Creates a new repository workspace from the first selected element. A snapshot selection opens
 * the workspace editor directly, owned by the logged-in contributor and seeded with that snapshot.
 * Any other selection derives an initial repository, parent folder and owner, and runs
 * NewWorkspaceWizard. The wizard reports the created workspace to the handler from
 * getAddChildHandler, which enqueues an AddToFolderOperation to file the workspace under that
 * owner or folder.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.domain.MyWorkspacesDomain;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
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

public class NewWorkspaceAction extends AbstractActionDelegate{

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
		final Object element = sel.getFirstElement();
		
		if(element != null && Adapters.hasAdapter(element, RawSnapshotWrapper.class)) {
			
			RawSnapshotWrapper snapshot = (RawSnapshotWrapper)Adapters.getAdapter(element, RawSnapshotWrapper.class);
			// The new workspace is always owned by the user logged in to the snapshot's
			// repository.
			final ContributorWrapper contributor = new ContributorWrapper(snapshot.getRepository().loggedInContributor());
			TeamPlacePart2.open(page, TeamPlaceEditorInput.newWorkspace().setOwner(contributor).setRepository(snapshot.getRepository()).setOriginalSnapshot(snapshot.getSnapshot()));
		}else {
			ITeamRepository initialRepo = null;
			IItemContainerHandle parent = null;
			IItemHandle owner = null;
			
			if(element instanceof DomainSubtreeRoot) {
				DomainSubtreeRoot root = (DomainSubtreeRoot)element;
				Object categoryElement = root.getCategoryElement();
				// A project-area root sets only the repository; with owner and parent null, the
				// result handler skips the folder step.
				if(categoryElement instanceof IProjectAreaHandle) {
					IProjectAreaHandle pah = (IProjectAreaHandle)categoryElement;
					initialRepo = Repositories.getRepository(pah);
					parent = null;
					owner = null;
				}else if(root.getDomain() instanceof MyWorkspacesDomain) {
					initialRepo = Repositories.getDefaultRepository();
					parent = null;
					// The default repository may be null, in which case no owner is set either.
					if(initialRepo != null) {
						owner = initialRepo.loggedInContributor();
					}
				}
		
			}else if(element instanceof RepositoryNode){
				RepositoryNode node = (RepositoryNode)element;
				initialRepo = node.getRepository();
				parent = null;
				owner = node.getRepository().loggedInContributor();
				
			}else if(element instanceof FolderNode) {
				FolderNode node = (FolderNode)element;
				initialRepo = node.getRepo();
				parent = node.getItem();
				owner = node.getOwner();
			}
			
			// Any other selection leaves repository, parent and owner all null, so the wizard
			// starts without defaults.
			NewWorkspaceWizard wizard = new NewWorkspaceWizard(getContext(), initialRepo, true, getAddChildHandler(owner, parent, initialRepo));
			WizardDialog dialog = new WizardDialog(shell, wizard);
			if(dialog.open() != Window.OK) {
				return;
			}
		}
	}
	
	IPartResult<AbstractPlaceWrapper> getAddChildHandler(final IItemHandle owner, final IItemContainerHandle parent,  final ITeamRepository initialRepo){
		return new IPartResult<AbstractPlaceWrapper>(){
			public void setResult(final AbstractPlaceWrapper wrapper) {
				// Filing runs only when an owner or parent folder was derived from the selection;
				// a null result (nothing created) is ignored.
				if(wrapper != null && (owner != null || parent != null)) {
					
					final IWorkspace workspace = wrapper.getWorkspace();
					if (workspace == null){
						throw new IllegalStateException("Wrapper should contain a Workspace");
					}
					
					// A workspace created in a different repository from the selection's is not
					// filed, since the owner and folder belong to initialRepo.
					if(!workspace.getOrigin().equals(initialRepo)) {
						return;
					}
					
					getOperationRunner().enqueue(getOperationName(), new RepositoryOperation() {
						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
							try {
								AddToFolderOperation operation = new AddToFolderOperation();
								operation.add(owner, parent, workspace);
								operation.run(monitor, problems);
							} catch (Exception e) {
								// Any failure is reported as a missing folder permission, then
								// rethrown so the operation runner also sees it.
								DialogUtil.openError(getContext().getShell(), Messages.NewWorkspaceAction_noFolderPermissionTitle, Messages.NewWorkspaceAction_noFolderPermissionMessage);
								throw e;
							}
						}
					});
				}
			}
		};
	}
	
	private String getOperationName() {
		return Messages.NewWorkspaceOperation_creating;
	}
}
