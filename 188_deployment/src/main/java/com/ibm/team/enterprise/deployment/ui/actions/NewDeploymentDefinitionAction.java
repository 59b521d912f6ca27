/*
 * Opens the wizard for creating a deployment definition, seeding it from the first selected node
 * on the workbench page. The project area is preferred when the node has one, then the node's
 * repository, and otherwise the wizard starts with no context. The part site must be set through
 * setPartSite before the action runs, because runWithEvent reads the page and selection from it.
 */
package com.ibm.team.enterprise.deployment.ui.actions;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.enterprise.deployment.internal.ui.wizards.NewDeploymentDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Menu Action that opens New Deployment Definition wizard
 */
public class NewDeploymentDefinitionAction extends Action implements IMenuAction {

    /**
     * This menu action returns no action id.
     */
    @Override
    public String getActionForID() {
        return null;
    }

    @Override
    public void setPartSite(IWorkbenchPartSite workbenchPartSite) {
        // Kept for runWithEvent, which dereferences it without a null check, so running before
        // this is called throws a NullPointerException.
        _partSite = workbenchPartSite;
        
    }
    
    /**
     * The width is a minimum applied after packing, while the height is always forced to this
     * value.
     */
    private static final int WIZARD_WIDTH = 500;
    private static final int WIZARD_HEIGHT = 500;
    
    /**
     * Create
     */
    public NewDeploymentDefinitionAction() {
        this(com.ibm.team.enterprise.deployment.internal.ui.nls.Messages.NEW_DEPLOYMENT_DEFINITION_ACTION_LABEL);
    }

    public NewDeploymentDefinitionAction(String text) {
        super(text);
    }

    public NewDeploymentDefinitionAction(String text, ImageDescriptor image) {
            super(text, image);
    }

    public NewDeploymentDefinitionAction(String text, int style) {
        super(text, style);
    }
    
    IWorkbenchPartSite _partSite = null;
    
    /**
     * The wizard variant depends on the first selected element only; any other selected elements
     * are ignored.
     */
    public void runWithEvent(Event event) {
        IWorkbenchPage workbenchPage = _partSite.getPage();
        ISelection selection = workbenchPage.getSelection();
        
        NewDeploymentDefinitionWizard wizard = null;
        
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object firstSelection = structuredSelection.getFirstElement();

            if (firstSelection instanceof IEnterpriseExtensionsNode) {
                IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode)firstSelection;
                IProjectAreaHandle projectAreaHandle = node.getProjectAreaHandle();
                // A node without a project area still supplies its repository, so the wizard gets
                // the narrowest context available.
                if (projectAreaHandle != null) {
                    wizard = new NewDeploymentDefinitionWizard(projectAreaHandle);
                } else {
                    wizard = new NewDeploymentDefinitionWizard(node.getTeamRepository());
                }
            } else {
                wizard = new NewDeploymentDefinitionWizard();
            }
        } else {
            wizard = new NewDeploymentDefinitionWizard(); 
        }

        // getDialog is the hook through which subclasses can supply a different dialog.
        WizardDialog dialog = getDialog(workbenchPage.getWorkbenchWindow().getShell(), wizard);
        // create must run before getShell is read, because the dialog's shell does not exist until
        // then.
        dialog.create();
        dialog.getShell().pack();
        // For example, a packed width of 620 gives a 620 by 500 shell, and a packed width of 300
        // gives 500 by 500.
        dialog.getShell().setSize(Math.max(WIZARD_WIDTH, dialog.getShell().getSize().x), WIZARD_HEIGHT);
        dialog.open();
    }
    
    protected WizardDialog getDialog(Shell parent, IWizard wizard) {
        return new WizardDialog(parent, wizard);
    }
}
