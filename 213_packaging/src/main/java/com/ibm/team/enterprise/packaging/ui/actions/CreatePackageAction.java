/*
 * Starts packaging from a selected packaging definition node by fetching that definition and then
 * handing off to one of two actions. Templates marked non-sequential, and the z/OS template with
 * its work item option set to true, go to PackageWIAction. All other definitions go to
 * RequestPackagingAction. Both actions get this action's selection and shell.
 */
package com.ibm.team.enterprise.packaging.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.enterprise.packaging.ui.PackagingDefinitionQueryNode;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to create packages from a package definition.
 */
public class CreatePackageAction extends Action  {

	private final IStructuredSelection fSelection;
	private final Shell fShell;

	public CreatePackageAction(IStructuredSelection selection, Shell shell, boolean showIcon) {
		// Both arguments are checked here, so the getters and run() can use them without null
		// checks.
		ValidationHelper.validateNotNull("selection", selection); //$NON-NLS-1$
		ValidationHelper.validateNotNull("shell", shell); //$NON-NLS-1$
		fSelection = selection;
		fShell = shell;
		setText(getActionText());
		setToolTipText(getActionText());
		if (showIcon) {
			setImageDescriptor(BuildUIPlugin.getImageDescriptor("icons/elcl16/rquebuild.gif")); //$NON-NLS-1$
		}
		setEnabled(true);
	}


	protected String getActionText() {
		return com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackageDefinitionActionHelper_CREATE_PACKAGE;
	}

	@Override
	public void run() {
		IBuildDefinitionHandle buildDefinitionHandle = null;
		IStructuredSelection selection = getSelection();
		// Only a PackagingDefinitionQueryNode as the first selected element triggers anything; any
		// other selection makes run() do nothing.
		if (selection.getFirstElement() instanceof PackagingDefinitionQueryNode) {
			try {
				PackagingDefinitionQueryNode node = (PackagingDefinitionQueryNode) selection
						.getFirstElement();
				
				// The query is cast through Object to the by-definition query, and only the first
				// definition handle in it is used.
				BuildQueryByDefinition queryByType = (BuildQueryByDefinition) (Object) node.getQuery();
				buildDefinitionHandle = (IBuildDefinitionHandle) queryByType.getBuildDefinitionHandles()
						.get(0);
				// The full definition is fetched from the node's repository because the handle
				// alone carries no build properties.
				IBuildDefinition buildDefinition = (IBuildDefinition) node
						.getTeamRepository().itemManager().fetchCompleteItem(buildDefinitionHandle, 0,
								new NullProgressMonitor());
				
				IAction action = null;
				
				// The work item option may be missing from the definition; in that case
				// workItemOption stays null and only the template id decides.
				IBuildProperty workItemProperty = buildDefinition.getProperty("team.package.common.workitem.option"); //$NON-NLS-1$
			
				String workItemOption = null;
				if( workItemProperty != null) {
					workItemOption = workItemProperty.getValue();
				}
								
				String templateId = buildDefinition.getProperty(
						"com.ibm.team.build.internal.template.id") //$NON-NLS-1$
						.getValue();

				// For example, template "…packaging.zos" with the option set to "true" goes to
				// PackageWIAction, while the same template with "false" or no option goes to
				// RequestPackagingAction.
				if( templateId.equals("com.ibm.team.enterprise.packaging.nonseq.zos") //$NON-NLS-1$
						|| templateId.equals("com.ibm.team.enterprise.packaging.nonseq.ibmi") || //$NON-NLS-1$
								(workItemOption != null && workItemOption.equals(Boolean.TRUE.toString()) &&
										templateId != null && templateId.equals("com.ibm.team.enterprise.packaging.zos"))) { //$NON-NLS-1$
					action = new PackageWIAction(fShell, fSelection);
				}
				else {
					action = new RequestPackagingAction(fSelection, fShell, false);
				}
				
			
				action.run();
	
			}
			
			catch (Exception e) {
				// Any failure while fetching or running is only printed, so the user sees no
				// dialog and no error.
				e.printStackTrace();
			}
			
		}
	}

	protected IStructuredSelection getSelection() {
		return fSelection;
	}

	protected Shell getShell() {
		return fShell;
	}
}
