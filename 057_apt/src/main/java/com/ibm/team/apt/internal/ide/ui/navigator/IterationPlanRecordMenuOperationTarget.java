/*
 * Routes navigator menu operations on iteration plan records to action objects, looked up by
 * operation id in a map filled once at construction. "jazz.open" opens the plan and the DELETE id
 * deletes it.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class IterationPlanRecordMenuOperationTarget implements IMenuOperationTarget {

    /**
     * Keys are operation ids. An id with no entry makes this target report the operation
     * unavailable and ignore requests to run it.
     */
    private Map<String, ITANAction> fActions;

    public IterationPlanRecordMenuOperationTarget() {
        fActions = new HashMap<String, ITANAction>();
        fActions.put("jazz.open", new OpenIterationPlanAction()); //$NON-NLS-1$
        fActions.put(DELETE, new DeleteIterationPlanAction());
    }

    public String getLabel(String actionId) {
        return null;
    }

    /**
     * An unknown id yields false rather than failing; a known one defers to that action's own
     * enablement check.
     */
    public boolean canDoOperation(String actionId, IStructuredSelection selection) {
        ITANAction action = fActions.get(actionId);
        if (action == null) {
            return false;
        }
        return action.isEnabled(selection);
    }

    public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
        ITANAction action = fActions.get(actionId);
        if (action == null) {
            return;
        }
        action.run(site, selection);
    }

}
