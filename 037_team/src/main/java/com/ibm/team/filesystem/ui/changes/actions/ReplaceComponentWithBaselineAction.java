/*
 * Replaces a workspace component with a baseline that the user picks. run builds picker input in
 * REPLACE_COMPONENT mode and sets the hierarchy hint when the component's repository has
 * hierarchical components enabled. It then opens the baseline dialog, seeded with a namespace
 * taken from the component. The dialog's result callback calls replaceFromBaseline, which queues a
 * ReplaceFromBaselineOperation on the user operation runner. replaceFromBaseline is static and
 * needs only namespaces, a flag and a UIContext, so it can be called without an instance of this
 * action.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.BaselineSelectionDialog;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ReplaceComponentWithBaselineAction extends ReplaceComponentAction {
    
    @Override
    protected void run(Shell shell, IWorkbenchPage page, final WorkspaceComponentWrapper component) {
    	
    	// Namespace taken from the component through WrapperUtil and used only to seed the
    	// baseline dialog.
    	ItemNamespace nonHierarchicalSeedWorkspace = WrapperUtil.getNamespaceFor(component);
    	
    	// True only when the repository reports hierarchical components as enabled. It is passed
    	// to the picker as a hint.
    	final boolean needsHierarchyHint = FileSystemCore.getComponentHierarchyManager().isHierarchicalComponentsEnabled(component.getRepository());
    	ComponentConfigurationPickerWizard.ConfigurationPickerInput input = new ComponentConfigurationPickerWizard.ConfigurationPickerInput(
    			ComponentConfigurationPickerWizard.ConfigurationPickerInput.ConfigurationPickerMode.REPLACE_COMPONENT,
    			needsHierarchyHint);
    	
    	// Get a baseline
		BaselineSelectionDialog.getBaseline(input, getContext(), Messages.ReplaceComponentWithBaselineAction_0, nonHierarchicalSeedWorkspace, new IPartResult<BaselineSelectionDialog.BaselineSelectionDialogResult>() {
			@Override
			public void setResult(BaselineSelectionDialog.BaselineSelectionDialogResult result) {
				// Runs when the dialog delivers a choice. Whether the replace is hierarchical
				// comes from the dialog result, not from needsHierarchyHint.
				replaceFromBaseline(component.getNamespace(), result.getBaselineNamespace(), result.isHierarchicalBaselineReplace(), getContext()); 
			}
		});
    }

	public static void replaceFromBaseline(final WorkspaceNamespace toReplace, final BaselineNamespace replacementSource, final boolean hierarchicalReplace, final UIContext uiContext) {
		// Enqueue the operation to run the replace.
		String jobName = Messages.ReplaceComponentAction_ReplacingComponentJobName;
		// User confirmation and the replace itself happen later, inside the operation's
		// repositoryRun.
		uiContext.getUserOperationRunner().enqueue(jobName, new ReplaceFromBaselineOperation(uiContext, toReplace, replacementSource, hierarchicalReplace));
	}
    
}
