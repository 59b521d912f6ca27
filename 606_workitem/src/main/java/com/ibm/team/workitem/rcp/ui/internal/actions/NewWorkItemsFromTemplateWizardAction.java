package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.NewWorkItemsFromTemplateWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens a new {@link NewWorkItemsFromTemplateWizard} to start the work item template creation wizard 
 * of a project area. Restricts the operation of the new work item template creation for the provided 
 * {@link IProjectAreaHandle project area}.
 */
public class NewWorkItemsFromTemplateWizardAction extends Action {

	private final IProjectAreaHandle fProjectArea;	

	/**
	 * Creates a new {@link NewWorkItemsFromTemplateWizardAction}.
	 * 
	 * @param projectArea the project area
	 */
	public NewWorkItemsFromTemplateWizardAction(IProjectAreaHandle projectArea) {
		// Uses the default label from the messages.
		this(Messages.NewWorkItemsFromTemplateWizardAction_LABEL, projectArea);
	}
	
	/**
	 * Creates a new {@link NewWorkItemsFromTemplateWizardAction}.
	 * 
	 * @param label the label text
	 * @param projectArea the project area
	 */
	public NewWorkItemsFromTemplateWizardAction(final String label, final IProjectAreaHandle projectArea) {
		fProjectArea = projectArea;

		setImageDescriptor(ImagePool.CREATE_WORKITEM_TEMPLATE_ACTION_ICON);
		setText(label);
		setToolTipText(Messages.NewWorkItemsFromTemplateWizardAction_TOOLTIP);
	}
	
    /**
     * Opens the wizard on its first page, without a preselected template. Does nothing when there
     * is no workbench or no active window.
     */
    public void run() {
        IWorkbench workbench = WorkItemRCPUIPlugin.getDefault().getWorkbench();
        IWorkbenchWindow activeWindow = null;
        
        if (workbench != null) {
            activeWindow = workbench.getActiveWorkbenchWindow();
        }

        if (activeWindow != null) {
            final NewWorkItemsFromTemplateWizard wizard = new NewWorkItemsFromTemplateWizard(this.fProjectArea);
    		WizardDialog wizardDialog = new WizardDialog(activeWindow.getShell(), wizard);
            wizardDialog.create();
            wizardDialog.open();
        }
    }
}
