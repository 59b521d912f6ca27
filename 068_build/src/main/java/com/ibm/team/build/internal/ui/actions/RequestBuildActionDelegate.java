/*
 * Opens the request-build dialog for a build definition, either from a standalone JFace Action
 * built by getAction or as a workbench object contribution. As a contribution, the workbench
 * reports the part through setActivePart and the selection through selectionChanged, which fill
 * the definition and part-site fields. run(IAction) then passes the definition's item handle and
 * the site to the shared static run, which builds the dialog on the site's shell and opens it.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.domain.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionDelegate;

@SuppressWarnings("rawtypes")
public class RequestBuildActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    private IBuildDefinition fDefinition;
    private IWorkbenchPartSite fPartSite;
    private IStructuredSelection fSelection;

    public RequestBuildActionDelegate() {}

    /**
     * Wraps the static run in an Action labelled with the request-build message; the handle and
     * site are captured when the Action is made, so it never reads this delegate's fields.
     */
    public Action getAction(final IBuildDefinitionHandle buildDef, final IWorkbenchPartSite partSite) {
        return new Action(Messages.BuildDomain_REQUEST_BUILD_ACTION_LABEL) {

            @Override
			public void run() {
                RequestBuildActionDelegate.run(buildDef, partSite);
            }

            @Override
			public String getId() {
                return "request.build.type";
            }
        };
    }

    /**
     * Does nothing when either argument is null; otherwise the dialog is parented on the site's
     * shell and is also given the site itself before it opens.
     */
    public static void run(final IBuildDefinitionHandle buildDef, final IWorkbenchPartSite partSite) {
        if (buildDef == null || partSite == null)
            return;

        RequestBuildDialog dialog = new RequestBuildDialog(partSite.getShell(), buildDef);
        dialog.setWorkbenchPartSite(partSite);
        dialog.open();
    }

    @Override
    public void run(IAction action) {
        RequestBuildActionDelegate.run((IBuildDefinitionHandle)fDefinition.getItemHandle(), fPartSite);
    }

    @Override
    public void selectionChanged(IAction action, ISelection sel) {
        if (sel instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) sel;
            // Every element is checked, so when several definitions or query nodes are selected
            // the last matching one wins; a selection with neither leaves the previous definition
            // in place.
            for (Object obj : fSelection.toArray()) {
                if (obj instanceof IBuildDefinition)
                    fDefinition = (IBuildDefinition) obj;
                if (obj instanceof BuildDefinitionQueryNode) {
                    BuildDefinitionQueryNode queryNode = (BuildDefinitionQueryNode) obj;
                    fDefinition = queryNode.getBuildDefinition();
                }
            }
        }
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fPartSite = targetPart.getSite();
    }

}
