/*
 * Prepares a repository workspace for duplication and then opens an editor seeded to create the
 * copy. The action adapts the first selected element to a ContributorPlaceWrapper and enqueues a
 * repository operation. That operation runs PrepareToDuplicateWorkspaceOperation with a
 * dialog-backed DuplicateWorkspaceDilemmaHandler, then opens a TeamPlacePart2 editor on the
 * display, placed by the selection's parent node. The preparation resolves the workspace
 * connection, verifies it is in sync, checks that subcomponents are readable, checks in local
 * changes and deals with active change sets. At each question the handler's integer answer picks
 * the branch, with 0 meaning continue and 1 meaning cancel.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.operations.ChangeHistoryChangeSetsDilemmaHandler;
import com.ibm.team.filesystem.client.internal.operations.ChangeHistoryChangeSetsOperation;
import com.ibm.team.filesystem.client.internal.operations.IFilesystemRefresher;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.domain.MyWorkspacesDomain;
import com.ibm.team.filesystem.ui.domain.SelectionValidator;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnBackupUserWithConsole;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DuplicateWorkspaceAction extends AbstractActionDelegate {

	/**
	 * Holds the seed workspace connection between execute and refreshLocal, so execute must run
	 * before any refresh.
	 */
	private static class PrepareToDuplicateWorkspaceOperation extends ChangeHistoryChangeSetsOperation {
		
		private final ContributorPlaceWrapper fContributorPlace;
		/**
		 * Assigned at the start of execute; refreshLocal throws IllegalStateException while it is
		 * still null.
		 */
		private IWorkspaceConnection fSeedWorkspace;

		/**
		 * The handler passed here must be a DuplicateWorkspaceDilemmaHandler, because execute
		 * casts getDilemmaHandler() back to that type to call inaccessibleSubcomponents and
		 * activeChangeSets.
		 */
		protected PrepareToDuplicateWorkspaceOperation(ContributorPlaceWrapper contributorPlace, DuplicateWorkspaceDilemmaHandler dilemmaHandler) {
			super(dilemmaHandler);
			fContributorPlace = contributorPlace;
		}
		
		@Override
		protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
			// The 100 units are spent as 10 to resolve the connection, 10 to verify sync and 10 to
			// fetch subcomponents; the remainder is then reset to 70.
			SubMonitor progress = SubMonitor.convert(monitor, Messages.DuplicateWorkspaceAction_DuplicateWorkspaceProgressName, 100);
			fSeedWorkspace = fContributorPlace.getWorkspaceConnection(progress.newChild(10));
			DuplicateWorkspaceDilemmaHandler dilemmaHandler = (DuplicateWorkspaceDilemmaHandler) getDilemmaHandler();
			// The sync check reports problems through the handler's WarnOutOfSync, which shares
			// the handler's backup handler.
			IVerifyInSyncOperation verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(dilemmaHandler.getOutOfSyncDilemmaHandler());
			verifyOp.addToVerify(fSeedWorkspace);
			verifyOp.run(progress.newChild(10));
			Set<UUID> componentsInSeedWorkspace = new HashSet<UUID>();
			Set<UUID> inaccessibleComponentsInSeedWorkspace = new HashSet<UUID>();
			Map<UUID,IComponent> subcomponentsInSeedWorkspace = new HashMap<UUID,IComponent>();
			Map<UUID,IComponent> subcomponentsNotInSeedWorkspace = new HashMap<UUID,IComponent>();
			Set<UUID> allInaccessibleSubcomponents = new HashSet<UUID>();
			Set<UUID> inaccessibleSubcomponentsInSeedWorkspace = new HashSet<UUID>();
			// getComponents returns an untyped list, so entries that are not component handles are
			// skipped rather than cast.
			for (Object c: fSeedWorkspace.getComponents()) {
				if (c instanceof IComponentHandle) {
					componentsInSeedWorkspace.add(((IComponentHandle)c).getItemId());
				}
			}
			for (IComponentHandle c: fSeedWorkspace.getUnreadableComponents()) {
				inaccessibleComponentsInSeedWorkspace.add(c.getItemId());
			}
			// The flattened hierarchy map is copied into a new HashMap before use; when it is
			// empty the permission-aware fetch and every subcomponent check are skipped.
			IComponentHierarchyResult subcomponentResult = fSeedWorkspace.getComponentHierarchy(null);
			Map<UUID,IComponentHandle> subcomponentsToFetch = new HashMap<UUID,IComponentHandle>(subcomponentResult.getFlattenedElementsMap());
			// If there are no subcomponents don't do the fetch
			if (!subcomponentsToFetch.isEmpty()) {
				// Check to see if any of the subcomponents are inaccessible
				IFetchResult fetchResult = fSeedWorkspace.teamRepository().itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IComponentHandle>(subcomponentsToFetch.values()), 1, progress.newChild(10));
				// Retrieved components are sorted by whether their item id is one of the seed
				// workspace's own top-level components.
				for (Object retrievedItem: fetchResult.getRetrievedItems()) {
					if (retrievedItem instanceof IComponent) {
						IComponent subcomponent = (IComponent)retrievedItem;
						if (componentsInSeedWorkspace.contains(subcomponent.getItemId())) {
							subcomponentsInSeedWorkspace.put(subcomponent.getItemId(), subcomponent);
						} else {
							subcomponentsNotInSeedWorkspace.put(subcomponent.getItemId(), subcomponent);
						}
					}
				}
				// Items the permission-aware fetch could not return count as inaccessible; those
				// that are also listed as unreadable components of the seed workspace go into a
				// second set, which makes the handler show an error instead of a confirmation.
				for (Object missingItem: fetchResult.getMissingItems()) {
					if (missingItem instanceof IComponentHandle) {
						IComponentHandle subcomponent = (IComponentHandle)missingItem;
						allInaccessibleSubcomponents.add(subcomponent.getItemId());
						if (inaccessibleComponentsInSeedWorkspace.contains(subcomponent.getItemId())) {
							inaccessibleSubcomponentsInSeedWorkspace.add(subcomponent.getItemId());
						}
					}
				}
				// Warn and/or fail for missing subcomponents
				if (!allInaccessibleSubcomponents.isEmpty()) {
					// 0 continues, 1 cancels with OperationCanceledException, and any other value
					// ends execute without the check-in or the change set handling; the handler in
					// this class answers only 0 or 1.
					int result = dilemmaHandler.inaccessibleSubcomponents(allInaccessibleSubcomponents, inaccessibleSubcomponentsInSeedWorkspace);
					switch (result) {
					case 0:
						break;
					case 1:
						throw new OperationCanceledException();
					default:
						return;
					}
				} 
			}
			// Whether or not the fetch branch ran, the remaining budget is rescaled to 70, split
			// as 50 for check-in and 20 for closing change sets.
			progress.setWorkRemaining(70);
			progress.subTask(Messages.DuplicateWorkspaceAction_CheckinLocalChangesProgressName);
			Set<ConfigurationFacade> componentDescriptors = getComponentDescriptors(fSeedWorkspace);
			
			// Pending changes are checked in across every component before activeChangeSets() is
			// read, so the list below is taken after that check-in.
			checkinPendingChanges(componentDescriptors, dilemmaHandler, false, progress.newChild(50));
			List activeChangeSets = fSeedWorkspace.activeChangeSets();
			if (!activeChangeSets.isEmpty()) {
				// Ownership picks the dialog: the owner may choose to close the active change
				// sets, while anyone else may only confirm proceeding without closing them.
				boolean loggedInUserIsOwner = 
					fSeedWorkspace.getOwner().sameItemId(fSeedWorkspace.teamRepository().loggedInContributor());
				int result = dilemmaHandler.activeChangeSets(activeChangeSets, loggedInUserIsOwner);
				// The codes are 0 close then continue, 1 cancel, 2 fail with FileSystemException
				// naming the workspace, and 3 continue without closing; any other value just
				// returns.
				switch (result) {
				case 0: // Close active change sets
					fSeedWorkspace.ensureClosed(activeChangeSets, progress.newChild(20));
				break;
				case 1: // User canceled
					throw new OperationCanceledException();
				case 2: // Abort the duplicate operation
					throw new FileSystemException(NLS.bind(Messages.DuplicateWorkspaceAction_ActiveChangeSetsPresent, fContributorPlace.getWorkspace().getName()));
				case 3: // Proceed without closing change sets
				break;
				default:
					return;
				}
			}
		}

		/**
		 * Wraps each top-level component of the connection in a ConfigurationFacade, giving the
		 * set that the check-in works over.
		 */
		private Set<ConfigurationFacade> getComponentDescriptors(IWorkspaceConnection connection) throws TeamRepositoryException {
			List components = connection.getComponents();
			Set<ConfigurationFacade> result = new HashSet<ConfigurationFacade>();
			for (Object object : components) {
				IComponentHandle component = (IComponentHandle)object;
				result.add(new ConfigurationFacade(connection, component));
			}
			return result;
		}

		/**
		 * Queues one refresh per sandbox and component against the seed workspace context; for
		 * example two sandboxes with 3 and 1 components each get 1 of 2 units, and the first unit
		 * is split into thirds.
		 */
		@Override
		protected void refreshLocal(IFilesystemRefresher refresher, Map<ISandbox, Set<ConfigurationFacade>> affectedAreas,
				IProgressMonitor progress) throws FileSystemException, TeamRepositoryException {
			if (fSeedWorkspace == null) {
				throw new IllegalStateException();
			}
			SubMonitor entryMon = SubMonitor.convert(progress, affectedAreas.size());
			for (Map.Entry<ISandbox, Set<ConfigurationFacade>> entry : affectedAreas.entrySet()) {
				SubMonitor configMon = entryMon.newChild(1);
				configMon.setWorkRemaining(entry.getValue().size());
				for (ConfigurationFacade desc : entry.getValue()) {
					refresher.addToRefresh(Collections.singleton(entry.getKey()), 
							fSeedWorkspace.getContextHandle(), desc.getComponentHandle(), 
							configMon.newChild(1));
				}
			}
		}
	}
	
	/**
	 * Answers the operation's questions with modal dialogs on the action's shell; the commit
	 * warnings and the out-of-sync warnings share one backup handler.
	 */
	private class DuplicateWorkspaceDilemmaHandler extends ChangeHistoryChangeSetsDilemmaHandler {

		private final Shell shell;
		private ContributorPlaceWrapper contributorPlace;
		private WarnBackupUserWithConsole backupHandler;
		private WarnCommitUser warnCommitUser;

		public DuplicateWorkspaceDilemmaHandler(Shell shell, ContributorPlaceWrapper contributorPlace) {
			this.shell = shell;
			this.contributorPlace = contributorPlace;
			// The backup handler is created once and handed to WarnCommitUser, so commit warnings,
			// getBackupDilemmaHandler and each WarnOutOfSync all use the same instance.
			this.backupHandler = new WarnBackupUserWithConsole(shell, Messages.DuplicateWorkspaceAction_ConfirmDuplicateWorkspaceDialogTitle);
			warnCommitUser = new WarnCommitUser(shell, Messages.DuplicateWorkspaceAction_ConfirmDuplicateWorkspaceDialogTitle, backupHandler); 
		}
		
		/**
		 * Only the workspace name appears in the message, not the changes map; Yes (0) returns 0,
		 * No (1) returns 3, and any other code, such as Cancel, returns 1.
		 */
		public int uncheckedInChanges(final Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
			boolean shouldBackup = true;
			int code = DialogUtil.openYesNoCancel(shell, 
				Messages.DuplicateWorkspaceAction_ConfirmDuplicateWorkspaceDialogTitle, 
				NLS.bind(Messages.DuplicateWorkspaceAction_PendingChangesDialogMessage, getWorkspaceName()), 
				shouldBackup);
			switch (code) {
			case 0:
				return 0;
			case 1:
				return 3;
			}
			return 1;
		}
		
		/**
		 * For the owner, Yes returns 0 to close the sets, No returns 3 to go on without closing
		 * and anything else returns 1; for other users a confirm returns 3 and a refusal returns
		 * 1.
		 */
		public int activeChangeSets(List activeChangeSets, boolean loggedInUserIsOwner) {
			if (loggedInUserIsOwner) {
				boolean shouldBackup = true;
				int code = DialogUtil.openYesNoCancel(shell,
					Messages.DuplicateWorkspaceAction_ConfirmDuplicateWorkspaceDialogTitle,
					NLS.bind(Messages.DuplicateWorkspaceAction_ActiveChangesDialogMessage, activeChangeSets.size(), getWorkspaceName()), shouldBackup);
				switch (code) {
				case 0:
					return 0;
				case 1:
					return 3;
				}
				return 1;
			} else {
				boolean shouldBackup = true;
				if (DialogUtil.openConfirm(shell,
					Messages.DuplicateWorkspaceAction_ConfirmDuplicateWorkspaceDialogTitle,
					NLS.bind(Messages.DuplicateWorkspaceAction_ActiveChangeSetsLossCommentsDialogMessage, activeChangeSets.size(), getWorkspaceName()), shouldBackup)) {
					return 3;
				} else {
					return 1;
				}
			}			
		}

		/**
		 * Builds a new WarnOutOfSync on each call, titled with the job name and backed by the
		 * shared backup handler.
		 */
		public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
			return new WarnOutOfSync(shell, Messages.DuplicateWorkspaceAction_DuplicatingWorkspaceJobName, getBackupDilemmaHandler());
		}

		public BackupDilemmaHandler getBackupDilemmaHandler() {
			return backupHandler;
		}
		
		private String getWorkspaceName() {
			return contributorPlace.getWorkspace().getName();
		}

		@Override
		public int deletedContent(Collection<IShareable> contentDeleted) {
			return warnCommitUser.deletedContent(contentDeleted);
		}
		
		@Override
		public CommitDilemmaHandler getCommitDilemmaHandler() {
			return warnCommitUser;
		}
		
		/**
		 * If any inaccessible subcomponent is also an unreadable component of the seed workspace,
		 * an error is shown and 1 is returned with no choice; otherwise the user confirms over
		 * every inaccessible subcomponent, with OK returning 0 and refusal 1.
		 */
		public int inaccessibleSubcomponents(Set<UUID> allInaccessibleSubcomponents, Set<UUID> inaccessibleSubcomponentsInSeedWorkspace) {
			// Inaccessible subcomponents in the seed workspace: report the error and stop
			if (!inaccessibleSubcomponentsInSeedWorkspace.isEmpty()) {
				String dialogTitle;
				String dialogMessage;
				int numInaccessibleComponents = inaccessibleSubcomponentsInSeedWorkspace.size();
				// One subcomponent puts its UUID string in the message, while several show only
				// the count; for example 3 inaccessible ones give the plural title and a message
				// with 3.
				if (numInaccessibleComponents == 1) {
					dialogTitle = Messages.DuplicateWorkspaceAction_inaccessibleSubcomponentTitle;
					String uuid = inaccessibleSubcomponentsInSeedWorkspace.iterator().next().getUuidValue();
					dialogMessage = NLS.bind(Messages.DuplicateWorkspaceAction_inaccessibleSubcomponentInWorkspace, uuid); 
				} else {
					dialogTitle = Messages.DuplicateWorkspaceAction_inaccessibleSubcomponentsTitle;
					dialogMessage = NLS.bind(Messages.DuplicateWorkspaceAction_inaccessibleSubcomponentsInWorkspace, numInaccessibleComponents);
				}
				DialogUtil.openError(shell, dialogTitle, dialogMessage);
				return 1;
			}
			// Inaccessible subcomponents not in the seed workspace: let the user confirm
			String dialogTitle;
			String dialogMessage;
			int numInaccessibleComponents = allInaccessibleSubcomponents.size();
			// The same singular or plural choice, this time over all inaccessible subcomponents,
			// since none of them is an unreadable component of the seed workspace here.
			if (numInaccessibleComponents == 1) {
				dialogTitle = Messages.DuplicateWorkspaceAction_inaccessibleSubcomponentTitle;
				String uuid = allInaccessibleSubcomponents.iterator().next().getUuidValue();
				dialogMessage = NLS.bind(Messages.DuplicateWorkspaceAction_inaccessibleSubcomponentNotInWorkspace, uuid); 
			} else {
				dialogTitle = Messages.DuplicateWorkspaceAction_inaccessibleSubcomponentsTitle;
				dialogMessage = NLS.bind(Messages.DuplicateWorkspaceAction_inaccessibleSubcomponentsNotInWorkspace, numInaccessibleComponents);
			}
			if (DialogUtil.openConfirm(shell, dialogTitle, dialogMessage, true)) {
				return 0;
			}
			return 1;
		}
	}
	
	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection sel) {
		// Only the first selected element is used; an empty selection or a null first element
		// returns without any dialog.
		if (sel.isEmpty() || sel.getFirstElement() == null) return;

		final ContributorPlaceWrapper contributorPlace = (ContributorPlaceWrapper)Adapters.getAdapter(sel.getFirstElement(), ContributorPlaceWrapper.class);
		if (contributorPlace == null) {
			return;
		}

		// The parent node is read from the selection now, before the operation is enqueued,
		// because the editor placement below depends on it.
		final Object parentNode = SelectionValidator.getParentNode(sel);
		
		final String operationName = Messages.DuplicateWorkspaceAction_DuplicatingWorkspaceJobName;
		final Display display = shell.getDisplay();
		getOperationRunner().enqueue(operationName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				SubMonitor reporter = SubMonitor.convert(monitor, Messages.DuplicateWorkspaceAction_DuplicateWorkspaceProgressName, 100);
				
				// A fresh handler is built for each run, bound to the same shell and workspace as
				// the operation.
				PrepareToDuplicateWorkspaceOperation op = new PrepareToDuplicateWorkspaceOperation(contributorPlace,
					new DuplicateWorkspaceDilemmaHandler(shell, contributorPlace));
				FileSystemResourcesPlugin.configureOperation(op);
				op.run(reporter.newChild(100));
				// Reached only when op.run returns without throwing, so a cancel or an aborted
				// duplicate never opens the editor; the editor itself is opened through the
				// display.
				SWTUtil.greedyExec(display, shell, new Runnable() {
					@Override
					public void run() {
						TeamPlaceEditorInput input = TeamPlaceEditorInput.newForDuplicate(contributorPlace);
						// A repository node or a My Workspaces domain root puts the new workspace
						// in the root folder, a folder node uses that folder, and any other parent
						// leaves the editor input's defaults.
						if (parentNode instanceof RepositoryNode) {
							input.setAddToRootFolder(true);
						} else if (parentNode instanceof DomainSubtreeRoot) {
							DomainSubtreeRoot rootNode = (DomainSubtreeRoot)parentNode;
							if (rootNode.getDomain() instanceof MyWorkspacesDomain) {
								input.setAddToRootFolder(true);
							}
						} else if (parentNode instanceof FolderNode){
							FolderNode folderNode = (FolderNode)parentNode;
							input.setParentFolder(folderNode.getItem());
						}
						TeamPlacePart2.open(page, input);
					}
				});
			}
		});
	}

}
