/*
 * Renames one selected component in its repository. The selection is adapted to component
 * wrappers, and only the first one is used. An input dialog, prefilled with the component's
 * current name, collects the new name. Its result callback enqueues a background repository
 * operation that renames the component through the workspace manager and then refreshes it in the
 * repository's item manager.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.InputPartFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RenameComponentAction extends AbstractActionDelegate {

    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        List<ComponentWrapper> components = AdapterUtil.adaptList(selection.toList(), ComponentWrapper.class);
        final ComponentWrapper cw = (ComponentWrapper) components.get(0);
        final IComponent component = cw.getComponent();

		// The dialog has a single text field, seeded at index 0 with the current name, so its
		// result arrives as an array whose first entry is the new name.
		InputPartFactory part = new InputPartFactory(Messages.RenameComponentAction_0, new String[] {""}).setInitialValue(0, component.getName()); //$NON-NLS-1$

        Parts.openDialog(shell, new IPartResult<String[]>() {
			@Override
			public void setResult(final String[] r) {
				// A null or empty result array queues nothing. Otherwise r[0] is the name the user
				// entered.
				if (r != null && r.length > 0) {
		            getOperationRunner().enqueue(Messages.RenameComponentAction_2, new RepositoryOperation() {
		                @Override
		                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
		                    // Progress is split evenly. Of 100 units, 50 go to the rename call and
		                    // 50 to refreshing the shared item, so the cached copy picks up the
		                    // new name.
		                    SubMonitor progress = SubMonitor.convert(monitor, 100);
		                    IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(cw.getRepository());
		                    mgr.renameComponent(component, r[0], progress.newChild(50));
		                    cw.getRepository().itemManager().refreshSharedItems(Collections.singletonList(component), progress.newChild(50));
		                }
		            });
				}
			}
		}, part);
	}
}
