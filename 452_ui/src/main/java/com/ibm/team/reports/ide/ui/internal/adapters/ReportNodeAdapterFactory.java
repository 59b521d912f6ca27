/*
 * Supplies the team navigator with a menu target for report nodes. getAdapter returns a new,
 * stateless target when IMenuOperationTarget is requested for a ReportNode or an
 * IReportDescriptor. Refresh, properties and delete are enabled for any ReportNode, and
 * doOperation maps each of them to an action that runs immediately. Refresh and edit act on the
 * first selected node only, while delete receives the whole selection.
 */
package com.ibm.team.reports.ide.ui.internal.adapters;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.ide.ui.internal.actions.DeleteReportAction;
import com.ibm.team.reports.ide.ui.internal.actions.EditReportAction;
import com.ibm.team.reports.ide.ui.internal.actions.RefreshCoreAction;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

@SuppressWarnings("unchecked")
public class ReportNodeAdapterFactory implements IAdapterFactory {
    
    private static class ReportNodeMenuOperationTarget implements IMenuOperationTarget {

        @Override
        public boolean canDoOperation(String actionId, IStructuredSelection selection) {

            Object element = selection.getFirstElement();

            // Only the first element is checked; any other type, including an empty selection,
            // gives false.
            if (element instanceof ReportNode) {
                if (IMenuOperationTarget.REFRESH.equals(actionId)) {
                    return true;
                } else if (IMenuOperationTarget.PROPERTIES.equals(actionId)) {
                    return true;
                } else if (IMenuOperationTarget.DELETE.equals(actionId)) {
                    return true;
                }
            }
            
            return false;
        }

        @Override
        public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
            
            // The casts below assume canDoOperation accepted a ReportNode; any other first element
            // throws ClassCastException.
            Object element = selection.getFirstElement();

            if (IMenuOperationTarget.REFRESH.equals(actionId)) {
                RefreshCoreAction action = new RefreshCoreAction(site, (ReportNode)element);
                action.run();
            } else if (IMenuOperationTarget.PROPERTIES.equals(actionId)) {
                EditReportAction action = new EditReportAction(site, (ReportNode)element);
                action.run();
            } else if (IMenuOperationTarget.DELETE.equals(actionId)) {
                // Unlike the other two actions, delete takes the selection rather than a single
                // node.
                DeleteReportAction action = new DeleteReportAction(site, selection);
                action.run();
            }
        }

        @Override
        public String getLabel(String actionId) {
            return null;
        }

    }
    
    /**
     * Descriptors adapt as well, but canDoOperation only enables actions for ReportNode elements.
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adapterType.equals(IMenuOperationTarget.class)) {
            if (adaptableObject instanceof ReportNode) {
                return new ReportNodeMenuOperationTarget();
            } else if (adaptableObject instanceof IReportDescriptor) {
                return new ReportNodeMenuOperationTarget();
            }
        }
        return null;
    }

    public Class[] getAdapterList() {
        return new Class[] { IMenuOperationTarget.class };
    }
}
