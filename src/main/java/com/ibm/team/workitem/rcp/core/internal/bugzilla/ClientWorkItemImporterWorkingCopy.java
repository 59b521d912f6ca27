/*
 * Wraps a client WorkItemWorkingCopy so importer code written against IWorkItemImporterWorkingCopy
 * can read the work item and its references, check staleness and save. Each interface method
 * forwards straight to the wrapped copy, and getWorkingCopy hands that copy back for client code
 * that needs its full API. The wrapper keeps no state of its own, so each answer reflects the
 * wrapped copy at the moment of the call.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.importer.IWorkItemImporterWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class ClientWorkItemImporterWorkingCopy implements IWorkItemImporterWorkingCopy {

    /**
     * Set only in the constructor with no null check, so a null argument surfaces as a
     * NullPointerException on the first delegating call.
     */
    private WorkItemWorkingCopy fWorkItemWorkingCopy;

    public ClientWorkItemImporterWorkingCopy(WorkItemWorkingCopy workItemWorkingCopy) {
        fWorkItemWorkingCopy = workItemWorkingCopy;
    }

    public WorkItemWorkingCopy getWorkingCopy() {
        return this.fWorkItemWorkingCopy;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterWorkingCopy#getWorkItem()
     */
    public IWorkItem getWorkItem() {
        return fWorkItemWorkingCopy.getWorkItem();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterWorkingCopy#save(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public IStatus save(IProgressMonitor monitor) {
        // The monitor is passed through unchanged and the wrapped copy's status is returned as is,
        // with no extra error handling here.
        return fWorkItemWorkingCopy.save(monitor);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterWorkingCopy#getReferences()
     */
    public IWorkItemReferences getReferences() {
        return fWorkItemWorkingCopy.getReferences();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.common.importer.IWorkItemImporterWorkingCopy#isStale()
     */
    public boolean isStale() {
        // Evaluated by the wrapped copy on each call, so the result can change between calls.
        return fWorkItemWorkingCopy.isStale();
    }

}
