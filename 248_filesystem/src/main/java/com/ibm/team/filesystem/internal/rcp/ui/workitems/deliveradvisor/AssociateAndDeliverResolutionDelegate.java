/*
 * Offers a deliver that also associates work items, for "require work item" problems that list no
 * work items and do not just require a comment. `execute` runs DeliverAndFixAction on the resolved
 * change sets toward the destination, with work item resolving turned off.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemAdvisor;
import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemProblemObject;
import com.ibm.team.filesystem.ide.ui.process.DeliverOperationProblemResolution;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows.DeliverAndFixAction;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.process.DeliverOperationData;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class AssociateAndDeliverResolutionDelegate extends DeliverOperationProblemResolution {

    @Override
    protected boolean execute(Shell shell, DeliverOperationData data, List resolvedChangeSets, IWorkspaceConnection destination) {
        // toArray into an IChangeSet array throws ArrayStoreException if the list holds anything
        // else.
        DeliverAndFixAction action = new DeliverAndFixAction(shell, (IChangeSet[])resolvedChangeSets.toArray(new IChangeSet[0]), destination);
        action.setResolveWorkItems(false);
        action.run();
        // Returns true once the action has run, whatever its outcome.
        return true;
    }
    
    public boolean mayBeApplicable(IAdvisorInfo info) {
        // Reads the problem object from the info directly, without the parsing step the other
        // delegates use.
        Object o = info.getProblemObject();
        if (o instanceof RequireWorkItemProblemObject) {
            RequireWorkItemProblemObject problem = (RequireWorkItemProblemObject)o;
            // Example: a problem with no work items that requires only a comment gives false, so
            // this resolution is not offered.
            if (problem.getWorkItems().isEmpty() && !problem.getRequires().equals(RequireWorkItemAdvisor.VAL_COMMENT)) {
                return true;
            }
        }
        return false;
    }
}
