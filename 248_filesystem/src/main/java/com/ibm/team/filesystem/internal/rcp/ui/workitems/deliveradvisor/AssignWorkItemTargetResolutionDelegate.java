/*
 * Resolves a problem that needs a planned target by setting each chosen work item's target to an
 * iteration of its area's development line, preferring the latest current iteration that has a
 * deliverable.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemProblemObject;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;

public class AssignWorkItemTargetResolutionDelegate extends AbstractWorkItemResolutionDelegate {

    @Override
    public boolean mayBeApplicable(RequireWorkItemProblemObject problemObject) {
        // Offered only when the parsed problem says a target is needed.
        return problemObject.isNeedTarget();
    }

    @Override
    public void modifyWorkItem(IWorkItem wi, IDevelopmentLine devLine, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        // With no development line, the target is left unchanged.
        if (devLine != null) {
            IProcessItemService procService = (IProcessItemService)teamRepository.getClientLibrary(IProcessItemService.class);
            IIteration[] iters = procService.getCurrentIterations(devLine, monitor);
            // Find latest iteration with a deliverable
            for (int i = iters.length - 1; i >= 0; i--) {
                IIteration iter = iters[i];
                // The scan runs from the end of the array. Example: for iterations [A, B, C] where
                // only B has a deliverable, C is skipped and B becomes the target.
                if (iter.hasDeliverable()) {
                    wi.setTarget(iter);
                    return;
                }
            }
            // No deliverable found, just target the current
            wi.setTarget(devLine.getCurrentIteration());
        }
    }
}
