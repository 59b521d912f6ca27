/*
 * Refreshes the outline page whenever the iteration structure of a project area working copy
 * reports a change or an update. The outline page hands its process state container to this
 * delegate, which attaches one shared listener to that container's iteration structure and later
 * detaches the same listener. Because the listener is found again by identity, add and remove
 * should be called with the same container. Containers that are not project area working copies
 * are ignored by both methods.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;

public class ProcessAreaOutlinePageDelegate extends
        AbstractProcessSpecificationOutlinePageDelegate {
    /**
     * Refreshes only when the event comes from an iteration structure working copy and its
     * property is one of the two iteration structure property strings; other properties from the
     * same source leave the outline as it is.
     */
    private class IterationStructureListener implements IWorkingCopyListener {
        public void workingCopyChanged(WorkingCopyChangeEvent event) {
            if ((event.getSource() instanceof IIterationStructureWorkingCopy) && 
                    ("iterationStructure.change".equals(event.getProperty()) || //$NON-NLS-1$
                    "iterationStructure.update".equals(event.getProperty()))) {   //$NON-NLS-1$
                refreshOutlinePage();
            }
        }
    }

    /**
     * One listener instance is kept for the delegate's lifetime so that removal finds the exact
     * object that was added.
     */
    private final IWorkingCopyListener fWorkingCopyListener = new IterationStructureListener();

    public ProcessAreaOutlinePageDelegate(
            AbstractProcessSpecificationOutlinePage outlinePage) {
        super(outlinePage);
    }

    public void dispose() {
    }

    public void addProcessStateWorkingCopyListeners(
            IProcessContainerWorkingCopy processStateContainerWorkingCopy) {
        if (processStateContainerWorkingCopy instanceof IProjectAreaWorkingCopy) {
            IProjectAreaWorkingCopy workingCopy = (IProjectAreaWorkingCopy)processStateContainerWorkingCopy;
            // The project area's iteration structure is the object listened to, not the project
            // area itself, so edits to other parts of the project area do not refresh the outline.
            IIterationStructureWorkingCopy iterationStructure = workingCopy
                    .getIterationStructure();
            iterationStructure.addWorkingCopyListener(fWorkingCopyListener);
        }
    }

    public void removeProcessStateWorkingCopyListeners(
            IProcessContainerWorkingCopy processStateContainerWorkingCopy) {
        if (processStateContainerWorkingCopy instanceof IProjectAreaWorkingCopy) {
            IProjectAreaWorkingCopy workingCopy = (IProjectAreaWorkingCopy)processStateContainerWorkingCopy;
            IIterationStructureWorkingCopy iterationStructure = workingCopy
                    .getIterationStructure();
            // Removal is skipped when the project area no longer returns an iteration structure.
            if (iterationStructure != null) {
                iterationStructure.removeWorkingCopyListener(fWorkingCopyListener);
            }
        }
    }
}
