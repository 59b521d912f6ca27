/*
 * Opens the new-promotion-definition wizard from a menu. setPartSite must be called before
 * runWithEvent, because the run reads the current page and selection through the stored site. The
 * wizard is seeded from the first selected tree node: with the node's project area when it has
 * one, otherwise with its repository, and with no context when the selection holds no such node.
 * The dialog is sized to at least 500 pixels wide and exactly 500 tall.
 */
package com.ibm.team.enterprise.promotion.ui.actions;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.wizards.NewPromotionDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * NewPromotionDefinitionAction
 */
public class NewPromotionDefinitionAction extends Action implements IMenuAction {

	/**
	 * The workbench site used to get the opening context for the wizard
	 */
    IWorkbenchPartSite fPartSite = null;

    /**
     * The default width for the new wizard
     */
    private static final int WIZARD_WIDTH = 500;

    /**
     * The default height for the new wizard
     */
    private static final int WIZARD_HEIGHT = 500;

    /**
     * Standard contructor
     */
    public NewPromotionDefinitionAction() {
        // Uses the localized new-promotion-definition label as the action text.
        this(Messages.PromotionDefinition_NEW_PROMOTION_DEFINITION_ACTION_LABEL);
    }

    /**
     * Constructor
     *
     * @param text
     *            the name of the action
     */
    public NewPromotionDefinitionAction(String text) {
        super(text);
    }

    /**
     * No action ID
     */
    @Override
	public String getActionForID() {
        return null;
    }

    @Override
	public void setPartSite(IWorkbenchPartSite partSite) {
        fPartSite = partSite;
    }

    @Override
	public void runWithEvent(Event event) {
        // fPartSite is null until setPartSite is called, so a run before that call would fail
        // here.
        IWorkbenchPage workbenchPage = fPartSite.getPage();
        ISelection selection = workbenchPage.getSelection();
        NewPromotionDefinitionWizard wizard = null;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            // Only the first element is considered; any further selected elements do not affect
            // the wizard.
            Object obj = structuredSelection.getFirstElement();
            if (obj instanceof IEnterpriseExtensionsNode) {
				IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode) obj;
				IProjectAreaHandle projectAreaHandle = node.getProjectAreaHandle();
				// A project area gives the wizard a narrower context than the repository alone.
				if (projectAreaHandle != null) {
					wizard = new NewPromotionDefinitionWizard(projectAreaHandle);
				} else {
					wizard = new NewPromotionDefinitionWizard(node.getTeamRepository());
				}
			} else {
                wizard = new NewPromotionDefinitionWizard();
            }
        } else {
            wizard = new NewPromotionDefinitionWizard();
        }
        // The dialog is obtained through getDialog so that subclasses can supply another dialog.
        WizardDialog dialog = getDialog(workbenchPage.getWorkbenchWindow().getShell(), wizard);
        dialog.create();
        // Packing first yields the preferred width; for example, 420 wide becomes 500 and 640
        // stays 640, while the height is always set to 500.
        dialog.getShell().pack();
        dialog.getShell().setSize(Math.max(WIZARD_WIDTH, dialog.getShell().getSize().x), WIZARD_HEIGHT);
        dialog.open();
    }

    /**
     * Protected factory hook; the default creates a plain WizardDialog on the given parent.
     */
    protected WizardDialog getDialog(Shell parent, IWizard wizard) {
    	return new WizardDialog(parent, wizard);
    }
}
