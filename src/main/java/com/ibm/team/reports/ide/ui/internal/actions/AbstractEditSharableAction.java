/*
 * Adds a second fetch to the full descriptor fetch: the name of the descriptor's process area,
 * stored in processArea for the subclass's UI step. The node's descriptor must be an
 * ISharableDescriptor, because it is cast to one.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.reports.common.ISharableDescriptor;
import com.ibm.team.reports.ide.ui.internal.nodes.CoreNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.IWorkbenchSite;

public abstract class AbstractEditSharableAction extends AbstractEditCoreAction {

  /**
   * Stays null when the descriptor has no process area. It is written in the background job and
   * read later in the UI step.
   */
  protected IProcessArea processArea = null;

  public AbstractEditSharableAction(IWorkbenchSite site, CoreNode node) {
    super(site, node);
  }

  protected void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
    try {
      // The 200 units are split into 100 for the full descriptor fetch and 100 for the process
      // area name. When there is no process area, done() completes the second half.
      monitor.beginTask("", 200); //$NON-NLS-1$
      super.fetchItems(new SubProgressMonitor(monitor, 100));
      ISharableDescriptor sharableDescriptor = (ISharableDescriptor) node.getDescriptor();
      IProcessAreaHandle processAreaHandle = sharableDescriptor.getProcessArea();
      if (processAreaHandle != null) {
        ITeamRepository repository = (ITeamRepository) node.getDescriptor().getOrigin();
        this.processArea = (IProcessArea) repository.itemManager().fetchPartialItem(processAreaHandle, 0, Collections.singleton("name"), //$NON-NLS-1$
                                                                                    new SubProgressMonitor(monitor, 100));
      }
    } finally {
      monitor.done();
    }
  }

}
