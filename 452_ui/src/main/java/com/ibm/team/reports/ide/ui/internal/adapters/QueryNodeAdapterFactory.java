/*
 * Supplies the team navigator with a menu target for report-query nodes. getAdapter returns a new,
 * stateless target when IMenuOperationTarget is requested for a QueryNode or an
 * IReportQueryDescriptor. canDoOperation enables open, refresh, properties and delete for any
 * QueryNode, with no system or ownership check. doOperation then dispatches the same four action
 * ids to their action classes, each of which runs at once. Only the first selected element is
 * examined, except for delete, which receives the whole selection.
 */
package com.ibm.team.reports.ide.ui.internal.adapters;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.actions.DeleteReportQueryAction;
import com.ibm.team.reports.ide.ui.internal.actions.EditReportQueryAction;
import com.ibm.team.reports.ide.ui.internal.actions.OpenReportQueryAction;
import com.ibm.team.reports.ide.ui.internal.actions.RefreshCoreAction;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

@SuppressWarnings("unchecked")
public class QueryNodeAdapterFactory implements IAdapterFactory {
    
    private static class QueryNodeMenuOperationTarget implements IMenuOperationTarget {

        @Override
        public boolean canDoOperation(String actionId, IStructuredSelection selection) {

            Object element = selection.getFirstElement();

            if (element instanceof QueryNode) {
                // The open action is matched by a string literal, not by an IMenuOperationTarget
                // constant, so the id must match the caller's id exactly.
                if ("jazz.open".equals(actionId)) {
                    return true;
                } else if (IMenuOperationTarget.REFRESH.equals(actionId)) {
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

            // There is no type check here; each branch casts to QueryNode, which relies on
            // canDoOperation having accepted the element. An unrecognised action id does nothing.
            Object element = selection.getFirstElement();
            
            if ("jazz.open".equals(actionId)) {
                // The open action is built from the node alone and does not receive the workbench
                // site.
                OpenReportQueryAction action = new OpenReportQueryAction((QueryNode)element);
                action.run();
            } else if (IMenuOperationTarget.REFRESH.equals(actionId)) {
                RefreshCoreAction action = new RefreshCoreAction(site, (QueryNode)element);
                action.run();
            } else if (IMenuOperationTarget.DELETE.equals(actionId)) {
                // Delete gets the whole selection so it can act on more than the first node.
                DeleteReportQueryAction action = new DeleteReportQueryAction(site, selection);
                action.run();
            } else if (IMenuOperationTarget.PROPERTIES.equals(actionId)) {
                EditReportQueryAction action = new EditReportQueryAction(site, (QueryNode)element);
                action.run();
            }            
        }

        @Override
        public String getLabel(String actionId) {
            return null;
        }

    }
    
    /**
     * A bare IReportQueryDescriptor gets a target too, but canDoOperation answers false for it
     * because it is not a QueryNode.
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adapterType.equals(IMenuOperationTarget.class)) {
            if (adaptableObject instanceof QueryNode) {
                return new QueryNodeMenuOperationTarget();
            } else if (adaptableObject instanceof IReportQueryDescriptor) {
                return new QueryNodeMenuOperationTarget();
            }
        }
        return null;
    }

    public Class[] getAdapterList() {
        return new Class[] { IMenuOperationTarget.class };
    }
}
