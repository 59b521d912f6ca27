/*
 * Opens the deploy request dialog, preselecting the deployment definition behind the first
 * selected element when that element is a deployment definition query node. The selection comes
 * from an optional selection provider and always resolves to a structured selection, which is
 * empty when there is no provider or the selection is not structured. getActionText, getSelection,
 * getShell and createDialog are protected hooks that subclasses can override to change the label,
 * the input or the dialog.
 */
package com.ibm.team.enterprise.deployment.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.enterprise.deployment.dialogs.RequestDeployDialog;
import com.ibm.team.enterprise.deployment.ui.DeploymentDefinitionQueryNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to deploy a deployment definition from a deployment definition query
 */
public class RequestDeployAction extends Action  {
	
    private final ISelectionProvider fSelectionProvider;
    private final Shell fShell;

    public RequestDeployAction(ISelectionProvider selectionProvider, Shell shell, boolean showIcon) {
        // The shell is required, but the selection provider may be null.
        ValidationHelper.validateNotNull("shell", shell); //$NON-NLS-1$

        fSelectionProvider = selectionProvider;
        fShell = shell;

        setText(getActionText());
        setToolTipText(getActionText());

        // The icon is set only when showIcon is true, so the action can appear with text alone.
        if (showIcon)
            setImageDescriptor(BuildUIPlugin.getImageDescriptor("icons/elcl16/rquebuild.gif")); //$NON-NLS-1$

        setEnabled(true);
    }

    protected String getActionText() {
        return com.ibm.team.enterprise.deployment.internal.ui.nls.Messages.DeploymentDefinitionActionHelper_LOAD_AND_DEPLOY;
    }

    @Override
    public void run() {

        IBuildDefinitionHandle buildDefinition = null;

        // getSelection never returns null, so getFirstElement is safe; on an empty selection it
        // yields null, the instanceof test fails and the dialog opens with no definition.
        IStructuredSelection selection = getSelection();

        if (selection.getFirstElement() instanceof DeploymentDefinitionQueryNode) {
            DeploymentDefinitionQueryNode node = (DeploymentDefinitionQueryNode) selection.getFirstElement();
            // The node's query is assumed to be a BuildQueryByDefinition holding at least one
            // handle, and only its first handle is used.
            BuildQueryByDefinition queryByType = (BuildQueryByDefinition) (Object) node.getQuery();
            buildDefinition = (IBuildDefinitionHandle) queryByType.getBuildDefinitionHandles().get(0);
        }
        RequestDeployDialog dialog = createDialog(getShell(), buildDefinition);
        dialog.open();
    }

    /**
     * Returns StructuredSelection.EMPTY when there is no provider or the selection is not
     * structured, so callers never need a null check.
     */
    protected IStructuredSelection getSelection() {
        if (fSelectionProvider == null)
            return StructuredSelection.EMPTY;

        ISelection selection = fSelectionProvider.getSelection();
        if (selection instanceof IStructuredSelection)
            return (IStructuredSelection) selection;

        return StructuredSelection.EMPTY;
    }

    /**
     * Returns the action's shell
     * 
     * @return the shell
     */
    protected Shell getShell() {
        return fShell;
    }

    /**
     * A hook for supplying a different dialog, for example in a subclass.
     */
    protected RequestDeployDialog createDialog(Shell shell, IBuildDefinitionHandle buildDefinition) {
        return new RequestDeployDialog(shell, buildDefinition);
    }
    
}
