/*
 * Schedules the selected plan items into the time slot described by a ScheduleTime, optionally
 * retargeting them to a fixed iteration first. checkSelection sets the checked state and the
 * enabled result. The action is checked when any item already starts inside the slot. It is
 * enabled when that holds or when no examined item fails the availability checks. run schedules
 * each item at the slot's getScheduleTime inside a connect/disconnect pair on its plan's delta
 * builder, then reselects the items in the view.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.client.ItemSequenceManager;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IWorkbenchSite;

public class SchedulePlanItemAction extends PlanViewModelAction<PlanItem> {
    
    private final ScheduleTime fScheduleTime;
    private final IIteration fIteration;
    
    public SchedulePlanItemAction(IWorkbenchSite site, PlanViewModel planViewModel, ScheduleTime scheduleTime, IIteration iteration) {
        super(site, planViewModel, PlanItem.class, ONE_OR_MORE);
        fScheduleTime = scheduleTime;
        fIteration = iteration;
        setText(NLS.bind("{0}{1}", Messages.SchedulePlanItemAction_LABEL_INDENTATION, //$NON-NLS-1$
                scheduleTime.getLabel()));
    }
    
    protected boolean checkSelection(Collection<IViewEntry<PlanItem>> selectedEntries) {
        boolean isCurrentTimeSlot = false;
        boolean isAvailable = true;
        for (IViewEntry<PlanItem> entry : selectedEntries) {
            PlanItem item = entry.getElement();
            // get last scheduled date of the planItem
            final Date []lastScheduleDate = {null};
            final ItemSequenceManager sequenceManager = item.getSequenceManager();
            if (sequenceManager != null) {
                // Inside executeLocked, the limit is the end of the last item in the scheduled
                // list. If that list is empty, the manager's work start is used instead.
                sequenceManager.executeLocked(new Runnable() {
                    public void run() {
                        // Find the last scheduled item in the manager
                        List<PlanItem> scheduledItems = sequenceManager.getScheduledItems();
                        if (!scheduledItems.isEmpty()) {
                            IScheduleItem lastScheduled = scheduledItems.get(scheduledItems.size() - 1);
                            final Timespan scheduledTime = lastScheduled.getScheduledTime();
                            Assert.isNotNull(scheduledTime);
                            lastScheduleDate[0] = scheduledTime.getEnd();
                        }
                        if (lastScheduleDate[0] == null) {
                            lastScheduleDate[0] = sequenceManager.getWorkStart();
                        }
                    }
                });
            }
            
            Timespan scheduledTime = item.getScheduledTime();
            // An item that already starts inside this slot makes the action checked. It is exempt
            // from the availability checks below.
            if (scheduledTime != null && fScheduleTime.isInGroup(scheduledTime.getStart())) {
                isCurrentTimeSlot = true;
                continue;
            } 
            // Once one item fails, or once an item inside the slot has been seen, the remaining
            // items are not checked.
            if (!isAvailable || isCurrentTimeSlot) {
                continue;
            } 
            
            // Scheduling needs to be
            // * after the last scheduled date,
            // * in an open or available timespan, and 
            // * be on an iteration or the item.
            if (!fScheduleTime.isAvailable() || fScheduleTime.getStartTime().after(lastScheduleDate[0])) {
                isAvailable = false;
                continue;
            }
            // An explicit iteration overrides the item's own target. The target must be among the
            // plan's planned iterations, and the item must not be resolved.
            IIteration target = (fIteration != null) ? fIteration : item.getTarget();
            if (item.isResolved() || target == null || !item.getPlan().getPlannedIterations().contains(target)) {
                isAvailable = false;
                continue;
            }
            // A slot that starts after the target iteration's end date is rejected. An iteration
            // with no end date sets no such limit.
            if (target.getEndDate() != null && fScheduleTime.getStartTime().after(target.getEndDate())) {
                isAvailable = false;
                continue;
            }
        }
        // The checked state is set as a side effect, so a menu shows which slot the selection is
        // already in.
        setChecked(isCurrentTimeSlot);
        if (isAvailable || isCurrentTimeSlot) {
            return true;
        } else {
            return false;
        }
    }
    
    public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
        PlanItem firstScheduled = null;
        for (IViewEntry<PlanItem> entry : selectedEntries) {
            PlanItem item = entry.getElement();
            ResolvedPlan plan = item.getPlan();
            // The delta builder is connected before any change and disconnected in finally, so it
            // is released even if setTarget or schedule throws.
            plan.connectDeltaBuilder();
            try {
                if (fIteration != null) {
                    item.setTarget(fIteration);
                }
                if (firstScheduled == null) {
                    // firstScheduled is never assigned in this loop, so this branch runs for every
                    // item. Each item is placed at the slot's midpoint.
                    item.schedule(fScheduleTime.getScheduleTime());
                } else {
                    item.schedule(firstScheduled, null);
                }
                item.markRead();
            } finally {
                plan.disconnectDeltaBuilder();
            }
        }
        // Reselects the scheduled items, which keeps them selected in the view after rescheduling.
        getPlanViewModel().setSelectedElements(EntryUtils.elements(selectedEntries));
    }
}
