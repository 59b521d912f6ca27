/*
 * Opens the request-build dialog for the build definition of a selected subset, reached either
 * through a BuildSubsetNode wrapper or from an ISubset directly. The workbench calls
 * selectionChanged and setActivePart to store the selection and part in fields, and run later
 * reads both: the first selected element picks the definition, and the part's page supplies the
 * shell. A first element of any other type makes run do nothing.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetNode;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class RequestBuildActionDelegate extends ActionDelegate implements IObjectActionDelegate {
    
    /**
     * Holds the last structured selection; a non-structured selection leaves the earlier value in
     * place.
     */
    private IStructuredSelection fSelection;
    /**
     * Part given by setActivePart; run goes through its page to the currently active part, whose
     * shell parents the dialog.
     */
    private IWorkbenchPart fTargetPart;
    
    @Override
    public void run(IAction action) {
       
            // Only the first element counts, so with several items selected the rest are ignored.
            if(fSelection.getFirstElement() instanceof BuildSubsetNode) {
                
                BuildSubsetNode buildSubset = (BuildSubsetNode)fSelection.getFirstElement();
                
                // The node wraps the subset, which carries the build definition handle that the
                // dialog is opened for.
                ISubset buildSubsetHandle = buildSubset.getBuildableSubset();
                
                buildSubset.getTeamRepository();
                
                IBuildDefinitionHandle buildDefHandle = buildSubsetHandle.getBuildDefinition();
                
                // run the <i>RequestBuildDialog</i> dialog
                final RequestBuildDialog dialog = new RequestBuildDialog(
                        fTargetPart.getSite().getPage().getActivePart().getSite().getShell()
                        , buildDefHandle);           
                dialog.open();
            }
            else if (fSelection.getFirstElement() instanceof ISubset) {
                // A bare ISubset in the selection yields its definition handle directly, without a
                // node wrapper.
                ISubset buildSubset = (ISubset) fSelection.getFirstElement();
                IBuildDefinitionHandle buildDefHandle = buildSubset.getBuildDefinition();                
                // run the <i>RequestBuildDialog</i> dialog
                final RequestBuildDialog dialog = new RequestBuildDialog(
                        fTargetPart.getSite().getPage().getActivePart().getSite().getShell()
                        , buildDefHandle);           
                dialog.open();
            }

        
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Other selection kinds are skipped, so run keeps acting on the previous structured
        // selection.
        if (selection instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) selection;
        }

    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fTargetPart = targetPart;

    }

}
