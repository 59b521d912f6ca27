/*
 * Transfers the selected locks to a contributor the user picks, then reopens the lock search so
 * the view shows the new owners. The run method refuses selections that span more than one
 * repository, prompts for the new owner, and queues a repository operation. That operation adds
 * every selected lock to one transfer operation and then runs it. The selection handler enables
 * the action only when each selected lock either has no contributor or belongs to the logged-in
 * contributor.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.ITransferLockOperation;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.SearchForLocksAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ContributorPicker;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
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
  
  public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
    Map<ITeamRepository, List<LockEntry>> repoBatch = LockEntry.getLockEntriesBatchedByRepo(selection.toList());
    // The owner picker works against one repository, so a selection whose entries come from two or
    // more repositories is refused with an error dialog.
    if (repoBatch.size() > 1) {
      JFaceUtils.showMessage(Messages.LockTransferAction_0, Messages.LockTransferAction_1, SWT.ICON_ERROR);
      return;
    }
    ItemId<IContributor> contributor = null;
    ITeamRepository repo = repoBatch.keySet().iterator().next();
    
    try {
      // Prompt the user for the new owner
      String shellTitle = Messages.OwnerSelectionField_4;
      String dialogTitle = Messages.OwnerSelectionField_9;
      String dialogMessage= Messages.LockTransferAction_3;
      // Cancelling the picker throws OperationCanceledException, which ends the action with
      // nothing queued.
      contributor = ContributorPicker.pickContributor(getContext(), shellTitle, dialogTitle, dialogMessage, repo, Collections.EMPTY_LIST);
    } catch (OperationCanceledException e) {
      return;
    }
    final IContributorHandle contributorHandle = (IContributorHandle) contributor.toHandle();
    // The context is captured before queuing so that the background operation can reopen the
    // search view afterwards.
    final UIContext context = getContext();
    getOperationRunner().enqueue(Messages.LockTransferAction_0,
  		  new RepositoryOperation(repoBatch.keySet()) {
  			  public void repositoryRun(IProgressMonitor monitor,
  			  	IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException	{
  			    // A single transfer operation collects the whole batch. Each entry is added with
  			    // its workspace connection, component, versionable, current owner and the picked
  			    // new owner, and the batch is executed by the one run call after the loops.
  			    ITransferLockOperation transferLockOperation = IOperationFactory.instance.getTransferLockOperation(new WarnLockUser());
  			    LockSearchCriteria criteria = null;
  			    for (List<LockEntry> lockEntries: repoBatch.values()) {
  			      for (LockEntry lockEntry : lockEntries) {
  			        transferLockOperation.transfer(lockEntry.getWorkspaceConnection(monitor), lockEntry.getComponent(), lockEntry.getVersionable(), lockEntry.getContributor(), contributorHandle);
  			        // The search criteria of the first entry are kept for the refresh, and the
  			        // criteria of later entries are ignored.
  			        if (criteria == null) {
  			          criteria = lockEntry.getLockSearchCriteria();
  			        }
              }
            }
  			    transferLockOperation.run(monitor);

            // Refresh the search view
  			    if (context != null && criteria != null) {
  			      AbstractSearchAction.openSearch(context, SearchForLocksAction.ARGS.searchViewImage, criteria, LockSearchView.class);
  			    }
    			}
  	    });
  }
  
  public void selectionChanged(IAction action, ISelection selection) {
    super.selectionChanged(action, selection);
    
    // assume that we can perform the action
    action.setEnabled(true);
    if ((selection instanceof IStructuredSelection)) {
      IStructuredSelection sSelection = (IStructuredSelection)selection;
      // Break out the selection into lock search entries batched by repo
      Map<ITeamRepository, List<LockEntry>> repoBatch = LockEntry.getLockEntriesBatchedByRepo(sSelection.toList());
      
      for (Map.Entry<ITeamRepository, List<LockEntry>> entry: repoBatch.entrySet()) {
        ITeamRepository repo = entry.getKey();
        for (LockEntry lockEntry : entry.getValue()) {
          // Disable action if for any of these entries we are not the contributor
          if(lockEntry.getContributor() != null && !lockEntry.getContributor().sameItemId(repo.loggedInContributor())){
            action.setEnabled(false);
            return;
          }
        }
      }
    }
  }
}
