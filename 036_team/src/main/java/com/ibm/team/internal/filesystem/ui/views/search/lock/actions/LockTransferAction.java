/*
 * An action that hands the selected locks to another contributor. run insists that every selected
 * entry comes from one repository and asks the user to pick the new owner. It then queues a
 * background operation that adds each entry to a single transfer-lock operation, runs it, and
 * reopens the lock search view using the criteria of the first entry. selectionChanged enables the
 * action only when each selected lock that has a contributor is held by the user logged in to that
 * entry's repository.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.ITransferLockOperation;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.SearchForLocksAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ContributorPicker;
import com.ibm.team.internal.filesystem.ui.util.UnlockConfirmationHandler;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntry;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchView;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockTransferAction extends LockSearchUnlockAction {
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Map<ITeamRepository, List<LockEntry>> repoBatch = LockEntry.getLockEntriesBatchedByRepo(selection.toList());
        // The contributor picker works against one repository, so a selection that spans
        // repositories is refused with an error dialog.
        if (repoBatch.size() > 1) {
            JFaceUtils.showMessage(Messages.LockTransferAction_0, Messages.LockTransferAction_1, SWT.ICON_ERROR);
            return;
        }
        ItemId<IContributor> contributor = null;
        ITeamRepository repo = repoBatch.keySet().iterator().next();
        try {
            String shellTitle = Messages.OwnerSelectionField_4;
            String dialogTitle = Messages.OwnerSelectionField_9;
            String dialogMessage = Messages.LockTransferAction_3;
            // Cancelling the picker surfaces as OperationCanceledException, which is caught so the
            // action ends without doing anything.
            contributor = ContributorPicker.pickContributor(getContext(), shellTitle, dialogTitle, dialogMessage, repo, Collections.EMPTY_LIST);
        } catch (OperationCanceledException operationCanceledException) {
            return;
        }
        // The handle and the context are resolved here, as final locals, so the anonymous
        // operation below can use them.
        final IContributorHandle contributorHandle = (IContributorHandle) contributor.toHandle();
        final UIContext context = getContext();
        getOperationRunner().enqueue(Messages.LockTransferAction_0, new RepositoryOperation(repoBatch.keySet()) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
                    OperationFailedException {
                // One operation collects every transfer in the batch, and the transfers are
                // carried out together by the single run call after the loop.
                ITransferLockOperation transferLockOperation = IOperationFactory.instance.getTransferLockOperation(new UnlockConfirmationHandler());
                LockSearchCriteria criteria = null;
                for (List<LockEntry> lockEntries : repoBatch.values()) {
                    for (LockEntry lockEntry : lockEntries) {
                        // Each lock moves from the contributor the entry records to the picked
                        // contributor, within the entry's workspace connection and component.
                        transferLockOperation.transfer(lockEntry.getWorkspaceConnection(monitor), lockEntry.getComponent(), lockEntry.getVersionable(),
                                lockEntry.getContributor(), contributorHandle);
                        // Only the first entry's criteria are kept, and they are used to reopen
                        // the search once the transfer is done.
                        if (criteria == null) {
                            criteria = lockEntry.getLockSearchCriteria();
                        }
                    }
                }
                transferLockOperation.run(monitor);
                // With no UI context or no entries, the transfer still runs but no search view is
                // opened.
                if (context != null && criteria != null) {
                    AbstractSearchAction.openSearch(context, SearchForLocksAction.ARGS.searchViewImage, criteria, LockSearchView.class);
                }
            }
        });
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // The action starts enabled, and entries without a contributor never disable it.
        action.setEnabled(true);
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sSelection = (IStructuredSelection)selection;
            Map<ITeamRepository, List<LockEntry>> repoBatch = LockEntry.getLockEntriesBatchedByRepo(sSelection.toList());
            for (Map.Entry<ITeamRepository, List<LockEntry>> entry : repoBatch.entrySet()) {
                ITeamRepository repo = entry.getKey();
                List<LockEntry> lockEntries = entry.getValue();
                for (LockEntry lockEntry : lockEntries) {
                    if (lockEntry.getContributor() != null) {
                        // The first lock held by someone other than that repository's logged-in
                        // user disables the action and ends the scan.
                        if (!lockEntry.getContributor().sameItemId(repo.loggedInContributor())) {
                            action.setEnabled(false);
                            return;
                        }
                    }
                }
            }
        }
    }
}
