/*
 * On top of NewProgressComputer, records each element it visits for progress information and
 * queues the elements whose children are not loaded yet. After a run, callers read both lists
 * through pendingElements and workItemsAlreadyIncludedInProgress, which return the live arrays
 * rather than copies.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;

public class GroupProgressComputer extends NewProgressComputer {

    JSArray<Object> fPendingElements = new JSArray<Object>();
    JSArray<Object> fWorkItemsAlreadyIncludedInProgress = new JSArray<Object>();
    
    public GroupProgressComputer(IProgressItemAccessor<Object> itemAccessor,
            IProgressInformation progressInformation) {
        super(itemAccessor, progressInformation);
    }
    
    @Override
    protected void visitForInfo(Object element) {
        super.visitForInfo(element);

        // remember the elements already counted in the progress
        fWorkItemsAlreadyIncludedInProgress.push(element);
    }
    
    @Override
    protected boolean handleUnloadedChildren(Object element) {
        if (hasUnloadedChildren(element)) {
            // Elements with unloaded children are queued and answered with true; all others give
            // false.
            fPendingElements.push(element);	
        	return true;
        }
        return false;
    }

    public JSArray<Object> pendingElements() {
        return fPendingElements;
    }
    
    public JSArray<Object> workItemsAlreadyIncludedInProgress() {
        return fWorkItemsAlreadyIncludedInProgress;
    }

}
