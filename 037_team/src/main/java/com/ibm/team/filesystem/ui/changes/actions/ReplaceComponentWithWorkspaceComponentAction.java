/*
 * Lets the user pick a configuration from another workspace and replace the selected workspace
 * component with it. run gathers the repository, workspace and component, and opens a selection
 * wizard in replace mode. When the wizard yields a result, run hands it to performReplace, which
 * enqueues the actual work as a user operation. performReplace is static and public, and needs
 * only the two namespaces, the hierarchy flag and a UI context.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard;
import com.ibm.team.internal.filesystem.ui.wizards.component.SelectComponentWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.wizards.WizardDialogWithCustomButtons;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action for replacing the local component with a configuration from a different workspace
 * Shows a wizard for selecting the replacement
 * Checks also for inaccessible components that are replaced
 * Also checks for components in multiple hierarchies
 */
public class ReplaceComponentWithWorkspaceComponentAction extends ReplaceComponentAction {


	@Override
	protected void run(Shell shell, IWorkbenchPage page,
			WorkspaceComponentWrapper workspaceComponent) {

		// The repository's hierarchical-components setting goes into the wizard input together
		// with the REPLACE_COMPONENT mode.
		boolean hierarchyAware = FileSystemCore.getComponentHierarchyManager().isHierarchicalComponentsEnabled(workspaceComponent.getRepository());
		ComponentConfigurationPickerWizard.ConfigurationPickerInput wizardInput = new ComponentConfigurationPickerWizard.ConfigurationPickerInput(ComponentConfigurationPickerWizard.ConfigurationPickerInput.ConfigurationPickerMode.REPLACE_COMPONENT, hierarchyAware);
		ITeamRepository repository = workspaceComponent.getRepository();
		IWorkspace workspace = workspaceComponent.getWorkspace();
    	// The wizard receives a plain component wrapper for the same repository and component,
    	// alongside the workspace.
    	ComponentWrapper componentWrapper = new ComponentWrapper(repository, workspaceComponent.getComponent());

    	String wizardTitle = Messages.ReplaceComponentWithWorkspaceComponentAction_0;
    	String wizardDescription = Messages.ReplaceComponentWithWorkspaceComponentAction_1;
		SelectComponentWizard wizard = new SelectComponentWizard(wizardInput, repository, workspace, componentWrapper, wizardTitle, wizardDescription);
		// The dialog uses a progress monitor only when the wizard asks for one.
		WizardDialogWithCustomButtons dialog = new WizardDialogWithCustomButtons(shell, wizard, wizard.needsProgressMonitor(), true);
		
		// The dialog's return code is not checked; whether to go on is decided only by the
		// wizard's result below.
		dialog.open();
		WorkspaceNamespace replacement = wizard.getResult();
		boolean hierarchicalReplace = wizard.isReplaceWithHierarchy();
		// A null result ends the action with nothing enqueued, and the hierarchy flag read just
		// above goes unused.
		if (replacement == null) return;
		
		// The selected component's own namespace is the replace target, and the action's context
		// supplies the operation runner.
		performReplace(workspaceComponent.getNamespace(), replacement, hierarchicalReplace, getContext());
		
	}



	/**
	 * Returns as soon as the operation is enqueued on the context's user operation runner under a
	 * fixed job name; no repository work is done on the calling thread here.
	 */
	public static void performReplace(WorkspaceNamespace toReplace, final WorkspaceNamespace replacementSource, final boolean hierarchicalReplace, UIContext context) {
		
        String jobName = Messages.ReplaceComponentAction_ReplacingComponentJobName;
		context.getUserOperationRunner()
		.enqueue(jobName, new ReplaceComponentWithWorkspaceComponentAction$1(context, toReplace, replacementSource, hierarchicalReplace));
		
	}

}
