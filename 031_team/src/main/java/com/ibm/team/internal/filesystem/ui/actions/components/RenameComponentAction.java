/*
 * Renames the first selected component through an input dialog. If the name changed, it queues a
 * repository operation that renames the component through the workspace manager and then refreshes
 * it in the item manager.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RenameComponentAction extends AbstractActionDelegate {

	public static final String ACTION_ID = "com.ibm.team.filesystem.actions.renamecomponent"; //$NON-NLS-1$

	public void run(Shell shell, IWorkbenchPage iWorkbenchPage, IStructuredSelection selection) {
		List<ComponentWrapper> components = AdapterUtil.adaptList(selection.toList(), ComponentWrapper.class);
		// Only the first adapted wrapper is used, so the selection must adapt to at least one
		// ComponentWrapper; any further components are ignored.
		final ComponentWrapper cw = components.get(0);
		final IComponent component = cw.getComponent();
		
		final String originalName = component.getName();
		
		String dialogTitle = Messages.RenameComponentAction_0;
		String dialogMessage = Messages.RenameComponentAction_DialogMessage;

        final InputDialog dialog = new InputDialog(shell, dialogTitle, dialogMessage, originalName, new IInputValidator() {
            public String isValid(String newText) {
                // Empty text returns an empty string, which keeps OK disabled in InputDialog
                // without showing a message. Leading or trailing whitespace gets an error message,
                // and null accepts the text.
                if (newText.equals(""))
                    return ""; //$NON-NLS-1$
                if (!newText.trim().equals(newText))
                    return Messages.RenameComponentAction_WhitespaceErrorMessage;
                return null; // ok
            }
        });
        
		if (dialog.open() == Window.OK && dialog.getValue() != null) {
			final String newName = dialog.getValue();
			// A name that is exactly unchanged, including case, skips the rename entirely.
			if (!newName.equals(originalName)) {
				getOperationRunner().enqueue(Messages.RenameComponentAction_2, new RepositoryOperation() {
	
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector statusCollector) throws TeamRepositoryException {
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(cw.getRepository());
						
						// Progress is split evenly: 50 for the rename and 50 for refreshing the
						// single component.
						mgr.renameComponent(component, newName, progress.newChild(50));
						cw.getRepository().itemManager().refreshSharedItems(Collections.singletonList(component), progress.newChild(50));
					}
	
				});
			}
		}
	}
}
