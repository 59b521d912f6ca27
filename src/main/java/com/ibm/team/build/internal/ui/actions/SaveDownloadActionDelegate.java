/*
 * Saves a downloadable build-result contribution selected in a viewer, either as a URL download or
 * as a repository file. selectionChanged keeps the selection and updates enablement, and
 * setActivePart keeps the part. run builds the matching save action for the first selected node
 * and passes it to runAction.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.editors.result.download.DownloadContributionNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class SaveDownloadActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    private IStructuredSelection fSelection;
    private IWorkbenchPart fTargetPart;

    public SaveDownloadActionDelegate() {
    }

    // For enabled & disabled listener
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) selection;
            // Enablement is recomputed only for a single selection with an action present; other
            // sizes leave the action's state as it was.
            if (fSelection.size() == 1 && action != null)
                updateEnablement(action, fSelection);
        }
    }

    protected void updateEnablement(IAction action, IStructuredSelection selection) {
        DownloadContributionNode node = getNode(selection);
        if (node != null) {
            // Enabled when the node is an external artifact or its contribution carries extended
            // data, which the repository save uses as its content.
            action.setEnabled(
                    node.isExternalArtifact() || node.getContribution().getExtendedContributionData() != null);
        }
    }

    protected DownloadContributionNode getNode(IStructuredSelection selection) {
        Object element = selection.getFirstElement();
        if (element instanceof DownloadContributionNode) {
            return (DownloadContributionNode) element;
        }
        return null;
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fTargetPart = targetPart;
    }

    @Override
    public void run(IAction action) {
        if (fSelection.getFirstElement() instanceof DownloadContributionNode) {
            IAction saveAction = null;
            DownloadContributionNode node = (DownloadContributionNode) fSelection.getFirstElement();
            // External artifacts are saved from their file URL with the part's shell; all other
            // nodes are saved from the repository, using the contribution's extended data as
            // content.
            if (node.isExternalArtifact()) {
                saveAction = new SaveURLAction(node.getFileURL(), fTargetPart.getSite().getShell());
            }
            else {
                saveAction = new SaveRepositoryFileAction(fTargetPart.getSite(), node.getRepository(),
                        node.getFileName(), node.getContribution().getExtendedContributionData());
            }
            runAction(saveAction);
        }
    }

    /**
     * Runs the built action directly; because the method is protected, a subclass can override how
     * the action is run.
     */
    protected void runAction(IAction action) {
        action.run();
    }

}
