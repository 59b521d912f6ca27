/*
 * Decides on and runs the navigator properties and delete actions for build folder nodes.
 * Properties is offered only for a selection of exactly one folder node, and delete only for a
 * non-empty selection made up entirely of folder nodes. doOperation relies on that check and casts
 * the selected elements without testing them again. Both actions unwrap the folder handles from
 * the nodes and pass them to a newly created action delegate.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.ui.actions.DeleteBuildFolderActionDelegate;
import com.ibm.team.build.internal.ui.actions.EditBuildFolderActionDelegate;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Handles menu operations unique to build folders
 */
public class BuildFolderNodeMenuOperationTarget implements IMenuOperationTarget {

    @Override
    public boolean canDoOperation(String actionId, IStructuredSelection selection) {
        if (actionId.equals(IMenuOperationTarget.PROPERTIES)) {
            return isSelectionSingleFolder(selection);
         }
        if (actionId.equals(IMenuOperationTarget.DELETE)) {
            return isSelectionFolders(selection);
        }
        return false;
    }

    @Override
    public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
        if (actionId.equals(IMenuOperationTarget.PROPERTIES)) {
            // The edit delegate is built for the given site and is given only the first node's
            // folder handle before it runs.
            EditBuildFolderActionDelegate editBuildFolderAction = getEditBuildFolderAction(site);
            editBuildFolderAction.selectionChanged(null, new StructuredSelection(
                ((BuildFolderNode) selection.getFirstElement()).getBuildFolder()));
            editBuildFolderAction.run(null);
        } else if (actionId.equals(IMenuOperationTarget.DELETE)) {
            DeleteBuildFolderActionDelegate deleteBuildViewFolderAction = getDeleteBuildFolderAction();
            List<IBuildFolderHandle> foldersToDelete = new ArrayList<IBuildFolderHandle>();
            // Every selected node is cast to a folder node, so a selection that canDoOperation did
            // not approve would fail here with a ClassCastException.
            Iterator i = selection.iterator();
            while (i.hasNext()) {
                BuildFolderNode buildFolder = (BuildFolderNode) i.next();
                foldersToDelete.add(buildFolder.getBuildFolder());
            }
            deleteBuildViewFolderAction.selectionChanged(null, new StructuredSelection(foldersToDelete));
            deleteBuildViewFolderAction.run(null);
        }
    }

    @Override
    public String getLabel(String actionId) {
        // No custom labels: null is returned for every action id.
        return null;
    }

    private boolean isSelectionSingleFolder(IStructuredSelection selection) {
        if (selection.size() == 1 && selection.getFirstElement() instanceof BuildFolderNode) {
            return true;
        }
        return false;
    }

    private boolean isSelectionFolders(IStructuredSelection selection) {
        for (Iterator i = selection.iterator(); i.hasNext();) {
            Object selectedObject = i.next();
            if (!(selectedObject instanceof BuildFolderNode)) {
                return false;
            }
        }
        // Reached only when no element failed the type test; an empty selection still returns
        // false.
        if (selection.size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Provide the action for deleting build folders
     */
    protected DeleteBuildFolderActionDelegate getDeleteBuildFolderAction() {
        // Each call returns a new delegate, and subclasses can override these factories to supply
        // a different one.
        return new DeleteBuildFolderActionDelegate();
    }

    /**
     * Provide the action edit for editing a build folder
     * @param site
     */
    protected EditBuildFolderActionDelegate getEditBuildFolderAction(IWorkbenchSite site) {
        return new EditBuildFolderActionDelegate(site);
    }


}
