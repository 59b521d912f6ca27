/*
 * Opens the repository files view for the component selected in a change summary view. A namespace
 * is chosen from the view's context. A workspace context gives a workspace namespace for the
 * selected component. Any other context gives a baseline namespace from the snapshot's repository
 * and the context's item id. That namespace is wrapped in a view input and opened on the part's
 * page.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsComponentEntry;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the repository files view for the currently selected component.
 */
public class ShowRepositoryFilesHandler extends AbstractHandler {

    /**
     * Both casts assume the active part is a `ChangeSummaryView` and the first selected element is
     * a `CombinedChangeSetsComponentEntry`. Anything else throws `ClassCastException`.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ChangeSummaryView part = (ChangeSummaryView) HandlerUtil.getActivePartChecked(event);
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);
        CombinedChangeSetsComponentEntry componentEntry = (CombinedChangeSetsComponentEntry) selection.getFirstElement();
        
        ItemNamespace namespace = null;
        IContextHandle context = part.getContext();
        // Only the workspace branch uses the selected component: its id becomes a component handle
        // with no state. The baseline branch ignores the selection.
        if (context instanceof IWorkspaceHandle) {
            namespace = WorkspaceNamespace.create((IWorkspaceHandle) context, (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(componentEntry.getComponentId(), null) );
        } else {
            namespace = BaselineNamespace.create(part.getSnapshotId().getRepository(), context.getItemId());
        }
        
        RepositoryFilesViewInput input = new RepositoryFilesViewInput(namespace);
        // The view is found by this id string, and the input decides what it shows.
        Parts.openView(part.getSite().getPage(), input, "com.ibm.team.filesystem.history.FileSystemView"); //$NON-NLS-1$
        return null;
    }

}
