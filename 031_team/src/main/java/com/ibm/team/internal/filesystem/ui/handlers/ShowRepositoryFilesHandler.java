/*
 * Opens the repository files view on the namespace behind the change summary view's context. For a
 * workspace context, the first selected element must be a component entry; otherwise nothing
 * opens. The namespace is then that workspace scoped to the component. For any other context, the
 * namespace is a baseline built from the snapshot's repository and the context's item id.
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

public class ShowRepositoryFilesHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ChangeSummaryView changes = (ChangeSummaryView) HandlerUtil.getActivePartChecked(event);
		IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);
		ItemNamespace namespace = null;
		IContextHandle context = changes.getContext();
		if (context instanceof IWorkspaceHandle) {
			IComponentHandle component = null;
			if (selection.getFirstElement() instanceof CombinedChangeSetsComponentEntry) {
				CombinedChangeSetsComponentEntry componentEntry = (CombinedChangeSetsComponentEntry) selection.getFirstElement();
				// Builds a component handle from the entry's id alone, with no state id.
				component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(componentEntry.getComponentId(), null);
			}
			// A workspace namespace needs a component, so any other selection leaves the command
			// doing nothing.
			if (component == null) {
				return null;
			}
            namespace = WorkspaceNamespace.create((IWorkspaceHandle)context, component);
		} else {
	        namespace = BaselineNamespace.create(changes.getSnapshotId().getRepository(), context.getItemId());
		}
        if (namespace != null) {
        	RepositoryFilesViewInput input = new RepositoryFilesViewInput(namespace);
            // Opens the view by its id on the active page, passing the namespace wrapped as the
            // view's input.
            Parts.openView(changes.getSite().getPage(), input, "com.ibm.team.filesystem.history.FileSystemView");
        }
		return null;
	}

	

}
