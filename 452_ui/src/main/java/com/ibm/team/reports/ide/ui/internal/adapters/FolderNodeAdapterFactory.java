/*
 * Supplies the team navigator with a menu target for folder nodes that decides which context-menu
 * actions are offered and then runs them. getAdapter gives out a new, stateless target whenever
 * IMenuOperationTarget is requested for a FolderNode or an IFolderDescriptor. The target looks
 * only at the first selected element. Refresh is offered for every folder node, but properties and
 * delete are offered only when the folder's descriptor is not a system folder. doOperation repeats
 * that system check, so calling it directly still cannot edit or delete a system folder.
 */
package com.ibm.team.reports.ide.ui.internal.adapters;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.ide.ui.internal.actions.DeleteFolderAction;
import com.ibm.team.reports.ide.ui.internal.actions.EditFolderAction;
import com.ibm.team.reports.ide.ui.internal.actions.RefreshFolderAction;
import com.ibm.team.reports.ide.ui.internal.nodes.FolderNode;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

@SuppressWarnings("unchecked")
public class FolderNodeAdapterFactory implements IAdapterFactory {
    
    private static class FolderNodeMenuOperationTarget implements IMenuOperationTarget {

        @Override
        public boolean canDoOperation(String actionId, IStructuredSelection selection) {

            // Only the first element decides the answer, so the other elements of a
            // multi-selection are ignored. An empty selection yields no FolderNode, so the result
            // is false.
            Object element = selection.getFirstElement();

            if (element instanceof FolderNode) {
                // Refresh is tested before the descriptor is read, so it is offered even for
                // system folders.
                if (IMenuOperationTarget.REFRESH.equals(actionId)) {
                    return true;
                }

                IFolderDescriptor folder = ((FolderNode)element).getDescriptor();
                    
                // A system folder gets nothing beyond refresh: for example, DELETE on a system
                // folder falls through to false.
                if (!folder.isSystem()) {
                    if (IMenuOperationTarget.PROPERTIES.equals(actionId)) {
                        return true;
                    } else if (IMenuOperationTarget.DELETE.equals(actionId)) {
                        return true;
                    }
                }
            } 
            
            return false;
        }

        @Override
        public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {

            Object element = selection.getFirstElement();
            // This assumes the first element is a FolderNode, which is the condition
            // canDoOperation checks; any other type makes this cast throw ClassCastException.
            FolderNode folder = (FolderNode)element;
            
            if (IMenuOperationTarget.REFRESH.equals(actionId)) {
                RefreshFolderAction action = new RefreshFolderAction(site, folder);
                action.run();
                return;
            } 
            
            // This repeats the guard from canDoOperation, so a system folder is never edited or
            // deleted through this path.
            if (folder.getDescriptor().isSystem()) {
                return;
            }

            if (IMenuOperationTarget.PROPERTIES.equals(actionId)) {
                EditFolderAction action = new EditFolderAction(site, folder);
                action.run();
            } else if (IMenuOperationTarget.DELETE.equals(actionId)) {
                // Delete receives the whole selection, while refresh and edit receive only the
                // first node.
                DeleteFolderAction action = new DeleteFolderAction(site, selection);
                action.run();
            }         
        }

        @Override
        public String getLabel(String actionId) {
            return null;
        }

    }
    
    /**
     * A bare IFolderDescriptor also gets a target. However, canDoOperation accepts only FolderNode
     * elements, so for such a selection it answers false to every action.
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adapterType.equals(IMenuOperationTarget.class)) {
            if (adaptableObject instanceof FolderNode) {
                return new FolderNodeMenuOperationTarget();
            } else if (adaptableObject instanceof IFolderDescriptor) {
                return new FolderNodeMenuOperationTarget();
            }
        }
        return null;
    }

    public Class[] getAdapterList() {
        // Lists exactly the one adapter type that getAdapter can return.
        return new Class[] { IMenuOperationTarget.class };
    }
}
