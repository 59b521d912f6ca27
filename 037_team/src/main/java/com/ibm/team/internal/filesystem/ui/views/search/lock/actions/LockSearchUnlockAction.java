/*
 * Unlocks the selected lock search entries by grouping them per repository and queuing one unlock
 * operation on the action's operation runner, using the action's UI context.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock.actions;

import com.ibm.team.filesystem.ide.ui.internal.actions.team.UnlockAction;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockSearchUnlockAction extends AbstractActionDelegate {
  @Override
  public void run(Shell shell, IWorkbenchPage page,
      IStructuredSelection selection) {
    // The map keys each repository to its own entries, so a single unlock call covers selections
    // that span several repositories.
    Map<ITeamRepository, List<LockEntry>> repoBatch = LockEntry.getLockEntriesBatchedByRepo(selection.toList());
    UnlockAction.enqueueUnlockOperation(getOperationRunner(), repoBatch, getContext());
  }
}
