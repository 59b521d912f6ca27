/*
 * Base for actions on one tree node whose fetch step loads the complete item for the node's
 * descriptor from the repository it came from.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.ide.ui.internal.nodes.CoreNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchSite;

public abstract class AbstractEditCoreAction extends AbstractCoreAction {

  /**
   * Set once by the constructor and read by both the fetch step and subclasses' UI step.
   */
  protected CoreNode node;

  public AbstractEditCoreAction(IWorkbenchSite site, CoreNode node) {
    super(site);
    this.node = node;
  }

  protected void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
    ITeamRepository repository = (ITeamRepository) node.getDescriptor().getOrigin();
    repository.itemManager().fetchCompleteItem(node.getDescriptor(), 1, monitor);
  }

}
