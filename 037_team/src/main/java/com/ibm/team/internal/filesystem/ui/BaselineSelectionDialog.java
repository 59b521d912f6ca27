/*
 * Lets the user pick a baseline for a component in a wizard and hands back the chosen baseline and
 * a hierarchy flag through an IPartResult. The first getBaseline enqueues a repository operation
 * that fetches the component id from the namespace and, for a workspace namespace, the workspace
 * id. It then passes these through context.asyncExec to the second getBaseline. That method builds
 * a PickBaselineChain and opens it with WizardUtil. The result is set only inside the runnable
 * given to WizardUtil.open, so callers must not expect it to be filled before that runnable runs.
 */
package com.ibm.team.internal.filesystem.ui;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard;
import com.ibm.team.internal.filesystem.ui.wizards.component.PickBaselineChain;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;

public class BaselineSelectionDialog {
	/**
	 * Holds the selected baseline namespace and whether the replace should follow the baseline
	 * hierarchy; both values are fixed in the constructor.
	 */
	public static class BaselineSelectionDialogResult {
		private final BaselineNamespace fBaselineNamespace;
		private final boolean fCreateBaselineHierarchy;

		public BaselineSelectionDialogResult(BaselineNamespace baselineNamespace, boolean createBaselineHierarchy) {
			fBaselineNamespace = baselineNamespace;
			fCreateBaselineHierarchy = createBaselineHierarchy;
		}
		
		public BaselineNamespace getBaselineNamespace(){
			return fBaselineNamespace;
		}
		
		public boolean isHierarchicalBaselineReplace(){
			return fCreateBaselineHierarchy;
		}
	}
	/**
	 * Works with any ItemNamespace; only a WorkspaceNamespace also supplies a workspace, so the
	 * component id is the one value fetched here for every namespace.
	 */
	public static void getBaseline(final ComponentConfigurationPickerWizard.ConfigurationPickerInput baselinePickerInput, final UIContext  context,final String pageDescription,
			final ItemNamespace namespace, final IPartResult<BaselineSelectionDialogResult> result) {
		context.getUserOperationRunner().enqueue(Messages.BaselineSelectionDialog_0, new RepositoryOperation(){

			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// All 100 progress units go to the single component-id fetch, which is the one
				// remote call in this operation.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				ItemId<IComponent> component = namespace.fetchComponentId(progress.newChild(100));
				final IComponentHandle componentHandle = (IComponentHandle)component.toHandle();
				IWorkspaceHandle workspaceHandle = null;
				
				// For any other namespace type workspaceHandle stays null, so the wizard is opened
				// with no workspace and no incoming collaboration.
				if (namespace instanceof WorkspaceNamespace) {
					WorkspaceNamespace wn = (WorkspaceNamespace)namespace;
					ItemId<IWorkspace> wid = wn.getWorkspaceId();
					workspaceHandle = (IWorkspaceHandle)wid.toHandle();
				}
				// Needs a final copy because the anonymous Runnable can only capture effectively
				// final locals, and workspaceHandle is reassigned above.
				final IWorkspaceHandle finalWorkspaceHandle = workspaceHandle;
				context.asyncExec(new Runnable() {
					
					@Override
					public void run() {
						IWorkspaceHandle currentCollaboration = null;
						// The incoming collaboration is looked up only when both handles exist;
						// otherwise null is passed on to the chain.
						if (finalWorkspaceHandle != null && componentHandle != null) {
							currentCollaboration = PendingChangesUtil.getCurrentIncomingCollaboration(finalWorkspaceHandle, componentHandle);
						}
						getBaseline(baselinePickerInput, context, pageDescription, namespace.getRepository(), finalWorkspaceHandle, currentCollaboration, componentHandle, result);
					}
				});					
			}
		});
	}

	/**
	 * Can be called directly when the caller already has the repository and handles, skipping the
	 * fetch operation in the overload above.
	 */
	public static void getBaseline(final ComponentConfigurationPickerWizard.ConfigurationPickerInput baselinePickerInput, final UIContext context, String pageDescription, final ITeamRepository repo, final IWorkspaceHandle workspaceHandle, IWorkspaceHandle currentCollaboration, final IComponentHandle component, final IPartResult<BaselineSelectionDialogResult> result) {
		final PickBaselineChain baselineChain = new PickBaselineChain(baselinePickerInput, repo, workspaceHandle, currentCollaboration, component);
		baselineChain.setBaselinePageDescription(pageDescription);
		WizardUtil.open(context.getShell(), Messages.BaselineSelectionDialog_SelectBaselineDialogTitle, IDialogConstants.FINISH_LABEL, false, baselineChain, new IRunnableWithResult<Boolean>() {

			@Override
			public Boolean run() {
				// Reads the baseline and hierarchy choice from the chain when the runnable runs,
				// so the values reflect the wizard's final state rather than its state at open.
				result.setResult(new BaselineSelectionDialogResult(baselineChain.getBaseline(), baselineChain.traverseBaselineHierarchy()));
				
				return true;
			}
		}, "com.ibm.team.filesystem.ide.ui.wizard_selectbaseline"); //$NON-NLS-1$
	}
}
