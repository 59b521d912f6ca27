/*
 * Opens the snapshot search for the place behind the first selected element, using the action
 * context's display. An element adaptable to a place wrapper is used as it is, while a workspace
 * sync context is turned into a wrapper for its local resolved workspace.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.views.SnapshotListView;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowSnapshotsInWorkspaceAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Object obj = selection.getFirstElement();
        // The adapter check comes first, so a sync context that also adapts to a place wrapper
        // takes this branch.
        if (obj != null && Adapters.hasAdapter(obj, AbstractPlaceWrapper.class)) {
            SnapshotListView.openSearch(getContext().getDisplay(), (AbstractPlaceWrapper) Adapters.getAdapter(obj, AbstractPlaceWrapper.class));
        } else if (obj instanceof IWorkspaceSyncContext) {
        		IWorkspaceSyncContext context = (IWorkspaceSyncContext) obj;
        		SnapshotListView.openSearch(getContext().getDisplay(), AbstractPlaceWrapper.newWrapper(context.getLocal().getResolvedWorkspace()));
        }
        
    }
}
