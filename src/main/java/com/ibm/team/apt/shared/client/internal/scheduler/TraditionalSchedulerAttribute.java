/*
 * Computes the traditional (work-time based) schedule and critical path for a plan and exposes the
 * results to the plan model. initialize caches the constraint attributes and the per-owner
 * work-time scheduler attribute, then runs a full schedule. A full schedule builds a fresh
 * ScheduledElements from the model, while an incremental one reuses it after onChange marks the
 * affected elements dirty. Both kinds hand this object to CriticalPathCalculator, which yields the
 * critical items. Readers such as getScheduledValue, onCriticalPath and getScheduleRenderingHint
 * read ScheduledElements, so they need a schedule to have run first.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IScheduleInfoProvider;
import com.ibm.team.apt.api.client.IScheduleModifier;
import com.ibm.team.apt.api.client.IScheduleRenderingHint;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;

@SuppressWarnings( { "nls", "restriction" })
public class TraditionalSchedulerAttribute extends
        AbstractSchedulerAttribute implements IPlanningAttributeListener, IScheduleInfoProvider, IScheduleModifier {

    private static final String MILESTONE_ID = "com.ibm.team.workitem.workItemType.milestone"; //$NON-NLS-1$

    // Rendering styles for timeline bars: each constant pairs a shape with a border color, and
    // null means no border color is set.
    private enum ScheduleRenderingHint implements IScheduleRenderingHint {
        SummaryItem(IScheduleRenderingHint.Shape.Summary, null),
        CriticalSummaryItem(IScheduleRenderingHint.Shape.Summary, "#ff0000"),
        MileStoneItem(IScheduleRenderingHint.Shape.Diamond, "#000000"),
        CriticalItem(IScheduleRenderingHint.Shape.Regular, "#ff0000");

        private final IScheduleRenderingHint.Shape fShape;
        private final String fColor;

        private ScheduleRenderingHint(IScheduleRenderingHint.Shape shape, String color) {
            fShape = shape;
            fColor = color;
        }
        
        public IScheduleRenderingHint.Shape getShape()
        {
            return fShape;
        }

        public String getBorderColor()
        {
            return fColor;
        }
        
        /**
         * Always null, so none of these hints supplies a tooltip title.
         */
        public String getHtmlTitle()
        {
            return null;
        }
    }
    
    // Attributes this attribute depends on, returned by getDependentAttributes so that changes to
    // them reach onChange.
    private static final IPlanningAttributeIdentifier[] ATTRIBUTES = new IPlanningAttributeIdentifier[] {
        IPlanItem.ITEM_TYPE,
        IPlanItem.PARENT,
        IPlanItem.CHILDREN,
        IPlanItem.OWNER,
        IPlanItem.SCHEDULE_PREDECESSORS,
        IPlanItem.SCHEDULE_SUCCESSORS,
        IPlanItem.CONSTRAINT_TYPE,
        IPlanItem.CONSTRAINT_DATE,
        IPlanItem.RESOLVED,
        IPlanItem.RESOLUTION_DATE,
        IPlanItem.EFFECTIVE_DURATION,
        IPlanItem.ESTIMATE,
        IPlanItem.TIMESPENT,
        IPlanItem.TARGET,
        IPlanItem.DUE_DATE,
        IPlanModel.TRADITIONAL_WORKTIME_SCHEDULER,
        IPlanModel.RESOURCE_ALLOCATIONS, 
        IPlanItem.CATEGORY,
        IPlanItem.EFFECTIVE_DURATION,
        IPlanItem.PRIORITY,
        IPlanItem.ID,
        IPlanItem.RANKING,
        IPlanItem.ON_CRITICAL_PATH,
        IPlanItem.ACTUAL_START_DATE
    };

    // Result of the most recent schedule run; getCriticalPath converts it to an array.
    private JSArray<IPlanElement> fCriticalItems;
    private IInstant fReferenceTime;
    // Replaced on every full schedule and reused by incremental ones; null until schedule first
    // runs.
    private ScheduledElements fScheduledElements;
    // When set, initialize skips its automatic schedule run and leaves fScheduledElements null
    // until schedule is called.
    private boolean fSchedulerRunFromJUnits = false;
    // Stays null when the model has no constraint date attribute, which makes getConstraintDate
    // return null.
    private IPlanningAttribute<Object> fConstraintDateAttribute = null;
    private IPlanningAttribute<Object> fConstraintTypeAttribute = null;
    
    private TraditionalWorkTimeSchedulerAttribute fWorkTimeScheduler;


    public TraditionalSchedulerAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
        super(description,planningClient,context);
    }

    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return ATTRIBUTES;
    }

    /**
     * {@inheritDoc}
     */
    public void initialize(IPlanModel planModel, IPlanElement[] planElements,
            IFuture<Void, Object> future, Flag... flags) {
        fPlanModel=planModel;
        // The monitor reports one unit of work: the initial schedule run.
        IProgressMonitor progressMonitor = future.getProgressMonitor();
        fConstraintDateAttribute = (IPlanningAttribute<Object>) fPlanModel.findAttribute(IPlanItem.CONSTRAINT_DATE);
        fConstraintTypeAttribute = (IPlanningAttribute<Object>) fPlanModel.findAttribute(IPlanItem.CONSTRAINT_TYPE);
        // Read before scheduling, because the scheduler looks up per-owner calendars through
        // getWorktimeScheduler.
        fWorkTimeScheduler = (TraditionalWorkTimeSchedulerAttribute) fPlanModel.<WorktimeScheduler> findAttribute(IPlanModel.TRADITIONAL_WORKTIME_SCHEDULER);
        progressMonitor.beginTask("Scheduling Plan Workitems ...", 1);
        try {
            if(!fSchedulerRunFromJUnits){
                schedule(false, null);
            }
        } finally {
            progressMonitor.done();
        }
        future.callback(null);
    }

    @Override
    public ITimespan getScheduledValue(IPlanElement planElement,
            IPlanningAttributeIdentifier id) {
        // Answers only for elements that have schedule info and only for the scheduled-time or
        // accumulated-time identifiers. It builds a timespan from the rolled-up early start and
        // end, and returns null if either date is missing.
        ScheduleInfo scheduleInfo = fScheduledElements.getScheduleInfo(planElement);
        if(scheduleInfo==null){
            return null;
        }
        if (IPlanItem.SCHEDULED_TIME.getId() != id.getId() 
                && IPlanItem.ACCUMULATED_TIME.getId() != id.getId()){
            return null;
        }
        IInstant start = scheduleInfo.getRollupEarlyStartDate();
        IInstant end = scheduleInfo.getRollupEarlyEndDate();
        if(start!=null && end != null){
            return new Timespan (start, end);
        }
        return null;
    }

    @Override
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, final IPlanElementDelta delta) {
        // A null delta leaves reschedule false, so nothing is rescheduled.
        boolean reschedule = false;
        
        if (delta != null) {
            IPlanningAttributeIdentifier[] incrementalRescheduleAttributes = { 
                IPlanItem.ESTIMATE, 
                IPlanItem.DUE_DATE,
                IPlanItem.CONSTRAINT_TYPE,
                IPlanItem.CONSTRAINT_DATE,
                IPlanItem.TIMESPENT,
                IPlanItem.EFFECTIVE_DURATION,
                IPlanItem.OWNER
            };
        
            IPlanningAttributeIdentifier[] fullRescheduleAttributes = { 
                IPlanItem.SCHEDULE_SUCCESSORS, 
                IPlanItem.TARGET, 
                IPlanItem.PRIORITY
            };

            // The incremental list is checked first, so a delta touching both lists takes the
            // cheaper path. It marks the item's relations and the items sharing its owner dirty,
            // then reschedules while reusing the existing ScheduledElements. Only successor,
            // target or priority changes rebuild everything.
            reschedule = checkAttributeDelta(delta, incrementalRescheduleAttributes);
            if (reschedule) {
                IPlanElement planItem = delta.getPlanElement();
                fScheduledElements.markRelationsOfThisElementDirty(planItem);
                fScheduledElements.markSameOwnerdItemsDirty(planItem);
                schedule(true, deltaBuilder);
            } else {
                reschedule = checkAttributeDelta(delta, fullRescheduleAttributes);
                if (reschedule) {
                    schedule(false, deltaBuilder);
                }
            }
        }
    }
    


    /**
     * 
     * @return an array of critical path planElements
     */
    public IPlanElement[] getCriticalPath() {
        // Holds the items from the last schedule run; it fails if no schedule has run yet.
        return (IPlanElement[]) fCriticalItems.toArray();
    }

    /**
     * Runs the scheduler. A full run rebuilds the scheduled elements, a reschedule reuses them.
     */
    @SuppressWarnings("boxing")
    public void schedule(boolean reschedule, IPlanModelDeltaBuilder deltaBuilder) {
        // A full run replaces ScheduledElements with a new instance initialized from fPlanModel,
        // so the model must already be set by initialize.
        if(!reschedule){
            fScheduledElements = new ScheduledElements (this);
            fScheduledElements.initialize(fPlanModel);
        }
        CriticalPathCalculator calculator = new CriticalPathCalculator();
        // deltaBuilder is null on the initial run from initialize; onChange passes its builder so
        // result changes can be recorded.
        fCriticalItems = calculator.calculateCriticalPath(this, deltaBuilder, fScheduledElements);
    }
    
    public void setTestWorktimeSchedulerAttribute(TraditionalWorkTimeSchedulerAttribute workTimeScheduler) {
        fWorkTimeScheduler = workTimeScheduler;
    }

    /**
     * This is for JUnit testing only!  Allows a keyed scheduler test to cause the scheduler to
     * run when it is required instead of mangaging the upfront queue.
     */
    public void setRunSchedulerFromJUnits(){
        fSchedulerRunFromJUnits = true;
    }
    
    public void setReferenceTime(IInstant refTime) {
        fReferenceTime = refTime;
    }

    // The current time is captured once on the first call and reused afterwards, so all
    // calculations see the same reference instant until setReferenceTime replaces it.
    public IInstant getReferenceTime() {
        if (fReferenceTime == null)
            fReferenceTime = Instant.currentTime();
        return fReferenceTime;
    }
    
    // Delegates to the cached work-time scheduler attribute, which supplies the calendar for the
    // given item.
    public TraditionalWorkTimeScheduler getWorktimeScheduler(IPlanElement planItem) {
        return fWorkTimeScheduler.getTraditionalWorkTimeScheduler(planItem);
    }
    
    @Override
    public <A> A getAdapter(Class<A> interfaceType) {
        // Returns this object cast to the requested interface when asked for either of the two
        // interfaces it implements; other types go to the superclass.
        if (interfaceType == IScheduleInfoProvider.class)
            return (A) Types.cast(this, interfaceType);
        if (interfaceType == IScheduleModifier.class)
            return (A) Types.cast(this, interfaceType);
        
        return super.getAdapter(interfaceType);
    }

    public ScheduledElements getScheduledElements() {
        return fScheduledElements;
    }
    
    // Returns the constraint date truncated to the start of its day by setHours(0,0,0,0). It
    // returns null when the model lacks the attribute or the item has no date.
    protected IInstant  getConstraintDate(IPlanElement planItem) {
        if(fConstraintDateAttribute==null){
            return null;
        }
        IInstant constraintDate = (IInstant) planItem.getAttributeValue(IPlanItem.CONSTRAINT_DATE);
        if(constraintDate!=null){
            constraintDate = constraintDate.setHours(0,0,0,0);
        }
        return constraintDate;
    }
    
    protected IEnumerationElement getConstraintType(IPlanElement planItem) {
        if(fConstraintTypeAttribute==null){
            return null;
        }
        return (IEnumerationElement) planItem.getAttributeValue(IPlanItem.CONSTRAINT_TYPE);
    }

    // True as soon as any listed attribute has a non-null delta; an empty list gives false.
    private boolean checkAttributeDelta(final IPlanElementDelta delta,
            IPlanningAttributeIdentifier[] planningAttributeIdentifier) {
        
        for (IPlanningAttributeIdentifier iPlanningAttributeIdentifier : planningAttributeIdentifier) {
            IPlanningAttributeDelta attributeDelta = delta.getAttributeDelta(iPlanningAttributeIdentifier);
            if (attributeDelta != null)
                return true;
        }
        return false;
    }

    public IPlanningAttributeIdentifier getLinkAttribute() {
        return IPlanItem.SCHEDULE_SUCCESSORS;
    }

    // A childless milestone becomes a diamond whether or not it is critical. An item with
    // children, or a top-level type, becomes a summary bar, drawn in red when critical. Any other
    // item is a red regular bar when critical; otherwise it gets null, the default rendering.
    public IScheduleRenderingHint getScheduleRenderingHint(IPlanElement planElement) {
        
        // This will have a shape in the timeline. 
        // The three rules that this will follow which create the different shapes are:
        //   - A top level summary item will always render as a summary item.  
        //   - An item with no children is always a leaf node, and will render as a regular item.
        //   - An item that has children which is not top level will always render as a summary item.
        
        boolean hasChildren = hasChildren(planElement);
        
        if (!hasChildren) {
            if (isMilestone(planElement)) {
                return ScheduleRenderingHint.MileStoneItem;
            }
        }

        boolean onCriticalPath = onCriticalPath(planElement);
        if (hasChildren || isTopLevelItem(planElement)) {
            if (onCriticalPath) {
                return ScheduleRenderingHint.CriticalSummaryItem;
            }
            return ScheduleRenderingHint.SummaryItem;
        } else {
            if (onCriticalPath) {
                return ScheduleRenderingHint.CriticalItem;
            }
            return null; // default
        }
    }

    // Critical means the element has schedule info, slack of zero or less and is not resolved. For
    // example, slack 0 on an open item gives true, while the same slack on a resolved item gives
    // false; elements without schedule info are never critical.
    public boolean onCriticalPath(IPlanElement planElement) {
        boolean onCriticalPath = false;
        
        ScheduleInfo scheduleInfo = getScheduledElements().getScheduleInfo(planElement);
        if (scheduleInfo != null) {
            onCriticalPath = scheduleInfo.getSlack() <= 0 && !isResolved(planElement);
        }
        
        return onCriticalPath;
    }


    // Remaining work in milliseconds, computed from the effective duration's estimate and time
    // spent, where unspecified values count as 0. A resolved item returns its time spent. An
    // estimate of 0 with time spent 2h returns 2h. An estimate of 2h with 3h spent returns 0. An
    // estimate of 8h with 3h spent returns 5h. A null item or unspecified effective duration
    // returns 0.
    public long getDuration(IPlanElement planItem) {
        long estimate = 0;
        if (planItem == null) {
            return estimate;
        }
        IPlanDuration effectiveDuration = effectiveDuration(planItem);
        if (effectiveDuration == null || !effectiveDuration.isSpecified()) {
            return estimate;
        }
        IDuration timeSpentDuration = effectiveDuration.getTimeSpent();
        long timespent = timeSpentDuration != null && timeSpentDuration.isSpecified()
                ? timeSpentDuration.getMilliseconds() : 0;
        IDuration estimateDuration = effectiveDuration.getEstimate();
        estimate = estimateDuration != null && estimateDuration.isSpecified() ? estimateDuration.getMilliseconds() : 0;
        if (isResolved(planItem)) {
            return timespent;
        }
        if (estimate == 0 && timespent > 0) {
            return timespent;
        }
        if (estimate < timespent) {
            return 0;
        }
        return estimate - timespent;
    }

    /**
     * Clear the already scheduled time from all the users
     */
    public void clearScheduled() {
        // Empties the already-scheduled timespans that are recorded against owners so that a new
        // run can book them again.
        fWorkTimeScheduler.clearScheduled();
    }

    @SuppressWarnings("boxing")
    public IScheduleModifier.DurationChangeInfo getDurationChangeInfo(IPlanElement subject, IDuration duration,
            boolean grow) {
        // Returns null for items that have no scheduled time yet.
        ITimespan scheduledValue = getScheduledValue(subject, IPlanItem.SCHEDULED_TIME);
        if (scheduledValue == null) {
            return null;
        }
        // compute second value like worktiemscheduler
        IInstant currentStart = scheduledValue.getStart();
        // The requested duration is first added as calendar time from the current start, and the
        // work time inside that span is measured. That work time is then scheduled forward from
        // the same start, so the resulting span ends on the owner's working calendar.
        IInstant expectedEnd = currentStart.plus(duration);
        ITimespan targetTimespan = new Timespan(currentStart, expectedEnd);
        long actualWorkTime = getWorktimeScheduler(subject).getWorkTimeScheduler().workTime(targetTimespan);
        IDuration actualDuration = new Duration(actualWorkTime);
        ITimespan actualTimespan = getWorktimeScheduler(subject).schedule(currentStart, actualDuration, true);
        // When growing and the calendar end differs from the naive end, one extra millisecond of
        // work pushes the end into the next stretch of work time.
        if (grow && !expectedEnd.eq(actualTimespan.getEnd())) {
            // try growing till it is at least one worktime
            actualDuration = new Duration(actualWorkTime + 1);
            actualTimespan = getWorktimeScheduler(subject).schedule(currentStart, new Duration(actualWorkTime + 1), true);
        }
        return new DurationChangeInfo(actualTimespan, actualDuration);
    }

    // Manual rescheduling is not supported: this returns null, and the two doSchedule methods
    // below do nothing.
    public IScheduleModifier.ScheduleChangeInfo getScheduleChangeInfo(IPlanElement toSchedule, IInstant when) {
        return null;
    }

    public void doSchedule(IPlanElement toSchedule, IInstant when) {

    }

    public void doScheduleWithTarget(IPlanElement subject, IPlanElement target, boolean after) {

    }

    // Two elements match when both have no target or when both targets have the same item id; one
    // null and one set gives false.
    public boolean sameTarget(IPlanElement left, IPlanElement right) {
        IIteration leftTarget = target(left);
        IIteration rightTarget = target(right);
        if (leftTarget != null && rightTarget != null) {
            if (rightTarget.getItemId().equals(leftTarget.getItemId())) {
                return true;
            }
        }
        if (leftTarget == null && rightTarget == null) {
            return true;
        }
        return false;
    }

    private boolean isTopLevelItem(IPlanElement planElement) {
        // Assumes every element has an item type; a null type would throw here.
        return ((IWorkItemType) planElement.getAttributeValue(IPlanItem.ITEM_TYPE)).isTopLevel();
    }

    // A null or empty children array counts as having no children.
    private boolean hasChildren(IPlanElement planElement) {
        IPlanElement[] children = getChildren(planElement);
        if (children != null && children.length > 0) {
            return true;
        }
        return false;
    }

    private boolean isMilestone(IPlanElement planElement) {
        IWorkItemType workitemType = (IWorkItemType) planElement.getAttributeValue(IPlanItem.ITEM_TYPE);

        // Milestones are recognized solely by the work item type identifier matching MILESTONE_ID.
        if (workitemType.getIdentifier().equals(MILESTONE_ID)) {
            return true;
        }
        return false;
    }
}
