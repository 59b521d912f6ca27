package com.ibm.team.enterprise.deployment.ui.actions;

import com.ibm.team.enterprise.deployment.internal.ui.dialogs.SelectDeploymentDefinitionDialog;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action that opens the dialog for selecting a deployment definition to deploy from
 */
public class DeployFromPackageResultAction
        extends AbstractActionDelegate {
    @Override
    public void run(Shell shell, IWorkbenchPage activePage,
            IStructuredSelection selection) {
        // The active page and selection are not used; only the shell is passed on, as the parent
        // of the dialog.
        new SelectDeploymentDefinitionDialog(shell).open();
    }
}
