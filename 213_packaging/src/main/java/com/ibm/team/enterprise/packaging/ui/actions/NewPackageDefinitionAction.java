package com.ibm.team.enterprise.packaging.ui.actions;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IMenuAction;
import com.ibm.team.enterprise.packaging.internal.ui.wizards.NewPackagingDefinitionWizard;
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
 * An action that opens the New Packaging Definition Wizard.  
 */
public class NewPackageDefinitionAction extends Action implements IMenuAction {
	/**
	 * Must be set through setPartSite before runWithEvent, which dereferences it.
	 */
	IWorkbenchPartSite _partSite = null;  //topmost part site for running UI actions 
	private static final int WIZARD_WIDTH=500;
	private static final int WIZARD_HEIGHT=500;
	
	/**
	 * A default constructor. 
	 */
	public NewPackageDefinitionAction() {
		this(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.NEW_PACKAGE_DEFINITION_ACTION_LABEL);
	}
	
	/**
	 * A constructor with explicit name specified.
	 * 
	 * @param  text a name of the action e.g. "New Packaging Definition"
	 */
	public NewPackageDefinitionAction(String text) {
		super(text);
	}
	
 
	public String getActionForID() {
		return null;
	}

	public void setPartSite(IWorkbenchPartSite partSite) {
		_partSite = partSite;
	}
	/**
	 * Scopes the wizard to the selected node's project area, or to its repository when there is
	 * none. Any other selection opens an unscoped wizard.
	 */
	public void runWithEvent(Event arg0) {
		//check for project area selected and open the wizard with that information
		IWorkbenchPage workbenchPage =_partSite.getPage();
		ISelection selection = workbenchPage.getSelection();
		NewPackagingDefinitionWizard wizard = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			Object obj = structuredSelection.getFirstElement();
			if (obj instanceof IEnterpriseExtensionsNode) {
				IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode)obj;
				IProjectAreaHandle projectAreaHandle = node.getProjectAreaHandle();
				if (projectAreaHandle != null){
					
					wizard = new NewPackagingDefinitionWizard(projectAreaHandle);
				} else {
					wizard = new NewPackagingDefinitionWizard(node.getTeamRepository());
				}
				
			} else {
				wizard = new NewPackagingDefinitionWizard();
			}
		} else {
			wizard = new NewPackagingDefinitionWizard();
		}
		WizardDialog dialog = getDialog(workbenchPage.getWorkbenchWindow().getShell(), wizard);
		// The dialog shell exists only after create(), so pack and setSize below need it.
		dialog.create(); //we need to create first before doing stuff
		dialog.getShell().pack();
		// Width is at least 500 and keeps a wider packed width; height is fixed at 500. For
		// example, a packed width of 620 gives 620x500, and 380 gives 500x500.
		dialog.getShell().setSize(Math.max(WIZARD_WIDTH, dialog.getShell().getSize().x), WIZARD_HEIGHT);
		dialog.open();
	}
	
	/**
	 * Subclasses can override this to supply a different dialog.
	 */
	protected WizardDialog getDialog(Shell parent, IWizard wizard) {
		return new WizardDialog(parent, wizard);
	}
}
