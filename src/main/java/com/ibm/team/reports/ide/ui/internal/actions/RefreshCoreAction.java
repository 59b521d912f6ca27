/*
 * Refreshes one node's descriptor from the repository. fetchItems asks the item manager to refresh
 * its shared copy of the descriptor. run has nothing left to do and always returns OK.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.ide.ui.internal.nodes.CoreNode;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;

public class RefreshCoreAction extends AbstractCoreAction {

    /**
     * Protected, so subclasses can reach the node whose descriptor gets refreshed.
     */
    protected final CoreNode node;

    public RefreshCoreAction(IWorkbenchSite site, final CoreNode node) {
        super(site);
        this.node = node;
    }

    /*
     * @see
     * com.ibm.team.reports.ide.ui.internal.actions.AbstractCoreAction#fetchItems
     * (org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            monitor.beginTask("", 200); //$NON-NLS-1$
            ITeamRepository repository = (ITeamRepository) node.getDescriptor().getOrigin();
            IItemManager itemManager = repository.itemManager();
            // The refresh receives the same monitor the task was begun on, not a sub-monitor;
            // done() in finally ends the task even if the refresh throws.
            itemManager.refreshSharedItems(
                Collections.singletonList(node.getDescriptor()),
                monitor);
        } finally {
            monitor.done();
        }
    }

    /*
     * @see
     * com.ibm.team.reports.ide.ui.internal.actions.AbstractCoreAction#run(org
     * .eclipse.ui.IWorkbenchPage, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IStatus run(IWorkbenchPage page, IProgressMonitor monitor) {
        // All work happens in fetchItems, so no page interaction is needed here.
        return Status.OK_STATUS;
    }

}
