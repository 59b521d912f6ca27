/*
 * Deferred resolver that loads the links of a plan item's work item working copy when resolve is
 * called, passing the progress monitor through to WorkItems.loadLinks.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;

import org.eclipse.core.runtime.IProgressMonitor;

public class LinkResolver implements IDeferredResolver<Void> {

    private final IterationPlanItem fPlanItem;
    private final WorkItemWorkingCopy fWorkingCopy;
    
    public LinkResolver(IterationPlanItem planItem, WorkItemWorkingCopy workingCopy) {
        fPlanItem = planItem;
        fWorkingCopy = workingCopy;
    }
    
    public IterationPlanItem getPlanItem() {
        return fPlanItem;
    }
    
    public WorkItemWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }
    
    /**
     * Has no value to produce, so it returns null as the Void result; repository failures
     * propagate as TeamRepositoryException.
     */
    public Void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
        WorkItems.loadLinks(fWorkingCopy, monitor);
        return null;
    }

}
