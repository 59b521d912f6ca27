/*
 * Marks every lock entry in the current selection as stale when the action runs. The selection is
 * cast to a list of lock entries, so it must hold only those.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock.actions;

import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntry;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockResolvePathAction extends AbstractActionDelegate {       
  @Override
  public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
    for (LockEntry entry : (List<LockEntry>) selection.toList()) {
      entry.setStale(true);
    }
  }
}
