/*
 * Offers Submit for Review as a way to resolve a problem with a deliver operation. execute turns
 * the resolved change set list into an array, creates a SubmitForReviewAction with the shell and
 * workspace connection, and runs it.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.ide.ui.process.DeliverOperationProblemResolution;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.process.DeliverOperationData;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Problem resolution which starts the submit for review action on the
 * resolved change sets.
 */
public class SubmitForReviewProblemResolution extends
    DeliverOperationProblemResolution {

    /**
     * Returns true as soon as run returns, whatever the user later chooses in the action's
     * dialogs.
     */
    @Override
    protected boolean execute(Shell shell, DeliverOperationData data,
        List resolvedChangeSets, IWorkspaceConnection connection) {
        SubmitForReviewAction action = new SubmitForReviewAction(shell,
            (IChangeSet[]) resolvedChangeSets
                .toArray(new IChangeSet[resolvedChangeSets.size()]), connection);
        action.run();
        return true;
    }

    /**
     * Returns true for every advisor info, so this resolution is always offered.
     */
    public boolean mayBeApplicable(IAdvisorInfo info) {
        return true;
    }

}
