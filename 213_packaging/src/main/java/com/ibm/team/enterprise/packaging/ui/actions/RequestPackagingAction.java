/*
 * Opens a RequestPackagingDialog for the packaging definition behind the first selected node. The
 * definition handle is taken from the first handle of that node's by-definition query. If the
 * selection holds no such node, the dialog still opens, with a null definition. Subclasses can
 * change how the dialog is built by overriding createDialog.
 */
package com.ibm.team.enterprise.packaging.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.enterprise.packaging.dialogs.RequestPackagingDialog;
import com.ibm.team.enterprise.packaging.ui.PackagingDefinitionQueryNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to request package i.e. create a build request from a package definition.
 */
public class RequestPackagingAction extends Action  {

	private final IStructuredSelection fSelection;
	private final Shell fShell;

	public RequestPackagingAction(IStructuredSelection selection, Shell shell, boolean showIcon) {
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


	/**
	 * This returns the same message key that CreatePackageAction uses, so both actions show the
	 * same label and tooltip.
	 */
	protected String getActionText() {
		return com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackageDefinitionActionHelper_CREATE_PACKAGE;
	}

	public void run() {
		IBuildDefinitionHandle buildDefinitionHandle = null;
		IStructuredSelection selection = getSelection();
		// Unlike CreatePackageAction, this check does not skip the dialog; it only decides whether
		// a definition handle is passed in.
		if (selection.getFirstElement() instanceof PackagingDefinitionQueryNode) {
			PackagingDefinitionQueryNode node = (PackagingDefinitionQueryNode) selection
				.getFirstElement();
			// The query is cast through Object to the by-definition query, and only its first
			// definition handle is used.
			BuildQueryByDefinition queryByType = (BuildQueryByDefinition) (Object) node.getQuery();
			buildDefinitionHandle = (IBuildDefinitionHandle) queryByType.getBuildDefinitionHandles()
					.get(0);
			
		}
		RequestPackagingDialog dialog = createDialog(getShell(), buildDefinitionHandle);
		dialog.open();
	}

	protected IStructuredSelection getSelection() {
		return fSelection;
	}

	protected Shell getShell() {
		return fShell;
	}

	/**
	 * Factory hook so that subclasses can supply their own dialog for the same shell and
	 * definition.
	 */
	protected RequestPackagingDialog createDialog(Shell shell, IBuildDefinitionHandle definition) {
		return new RequestPackagingDialog(shell, definition);
	}
}
