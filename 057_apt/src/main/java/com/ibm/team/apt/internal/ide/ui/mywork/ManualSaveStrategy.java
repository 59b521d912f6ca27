/*
 * Save strategy that keeps the view's dirty flag in step with plan item state. Disconnects and
 * work item changes are ignored. The flag is set only when the changed item is both writeable and
 * dirty.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.workitem.client.WorkItemChangeEvent;

public class ManualSaveStrategy extends AbstractSaveStrategy {

    public final static String ID = "com.ibm.team.apt.mywork.manualsave"; //$NON-NLS-1$

    public ManualSaveStrategy(MyWorkView myWorkView) {
        super(myWorkView);
    }
    
    @Override
    public String getId() {
        return ID;
    }
    
    protected void handleDisconnect() {
    }
    
    protected void handleWriteableStateChange(PlanItem planItem, boolean newWriteableState) {
        // Example: a dirty item becoming writeable passes true. Any item becoming read-only passes
        // false, whatever its dirty state.
        markAsDirty(newWriteableState && planItem.isDirty());
    }
    
    protected void handleDirtyStateChange(PlanItem planItem, boolean newDirtyState) {
        // A dirty item that cannot be written passes false.
        markAsDirty(newDirtyState && fPlanSaveAccessor.isWriteable(planItem));
    }
    
    protected void handleWorkItemChange(PlanItem planItem, WorkItemChangeEvent event) {
        // nothing to do for the manual save strategy
    }
}
