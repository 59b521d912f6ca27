/*
 * Computes scheduled and accumulated timespans for plan items in agile planning mode. Execution
 * items are grouped into timelines keyed by process area, target iteration and owner. Unresolved
 * items in a timeline are sorted by ranking and laid out back to back, forward from a reference
 * time. Resolved items are sorted by resolution date and laid out backward, using the worktime
 * scheduler taken from the model's AGILE_WORKTIME_SCHEDULER attribute. Per-element ScheduleInfo
 * records link parents and children so that leaf times roll up into ancestors. initialize must run
 * before anything else; onChange and doFullReschedule rebuild this state and report differences,
 * while doSchedule and doScheduleWithTarget only rewrite SEQUENCE_VALUE attributes inside one
 * compound change.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IScheduleInfoProvider;
import com.ibm.team.apt.api.client.IScheduleModifier;
import com.ibm.team.apt.api.client.IScheduleRenderingHint;
import com.ibm.team.apt.api.client.IWorktimeProvider;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.RankingMode;
import com.ibm.team.apt.shared.client.internal.SequenceValue;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.RankingAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;

/**
 * Scheduler for use in agile planning mode. This scheduler finds an item's predecessor/successor
 * items (based on their sequence value) and schedules an item immediately after its predecessor
 * (or immediately before its successor). If the item is not known prior to its immediate
 * successor/predecessor, the new item is inserted in an appropriate position.
 *
 */
public class AgileSchedulerAttribute
        extends AbstractSchedulerAttribute
        implements IPlanningAttributeListener, IScheduleInfoProvider, IScheduleModifier
{
    /**
     * Selects which timeline list captureScheduleInfo snapshots: both lists, only resolved (past)
     * items, or only unresolved (future) items. Elements with children are snapshotted whatever
     * the kind.
     */
    private enum CaptureKind {
        FULL,
        PAST,
        FUTURE
    };

    /**
     * Hint returned by getScheduleRenderingHint for elements that have children: a summary shape
     * with no border color and no HTML title.
     */
    private enum RenderHint implements IScheduleRenderingHint
    {
        SummaryItem(Shape.Summary, null);

        private final Shape fShape;
        private final String fColor;

        RenderHint(Shape shape, String color)
        {
            fShape = shape;
            fColor = color;
        }

        /*
         * (non-Javadoc)
         * @see com.ibm.team.apt.api.client.IScheduleRenderingHint#getHtmlTitle()
         */
        @Override
        public String getHtmlTitle()
        {
            return null;
        }

        /*
         * (non-Javadoc)
         * @see com.ibm.team.apt.api.client.IScheduleRenderingHint#getShape()
         */
        @Override
        public Shape getShape()
        {
            return fShape;
        }

        /*
         * (non-Javadoc)
         * @see com.ibm.team.apt.api.client.IScheduleRenderingHint#getBorderColor()
         */
        @Override
        public String getBorderColor()
        {
            return fColor;
        }
    }

    /**
     * How much onChange recomputes: FULL rebuilds every timeline from scratch, OWNER reschedules
     * only the changed element's own timeline list, and NONE returns without work.
     */
    private enum RescheduleKind {FULL, OWNER, NONE};

    /**
     * Returned by getDependentAttributes as the attributes this listener depends on; it covers
     * what timeline(), the sort comparators and the scheduling passes read from elements and the
     * model.
     */
    private static final IPlanningAttributeIdentifier[] ATTRIBUTES =
            new IPlanningAttributeIdentifier[] {
                    IPlanModel.AGILE_WORKTIME_SCHEDULER,
                    IPlanItem.TEAM_MEMBER_AREA,
                    IPlanModel.REFERENCE_TIME,
                    IPlanItem.OWNER,
                    IPlanItem.SEQUENCE_VALUE,
                    IPlanItem.RANKING,
                    IPlanItem.ID,
                    IPlanItem.ESTIMATE,
                    IPlanItem.EFFECTIVE_DURATION,
                    IPlanItem.RESOLVED,
                    IPlanItem.RESOLUTION_DATE,
                    IPlanItem.PARENT,
                    IPlanItem.ITEM_TYPE,
                    IPlanItem.TARGET,
                    IPlanItem.BLOCKS_WORKITEM
            };

    private static final IPlanningAttributeIdentifier[] RESCHEDULE_ATTRIBUTES =
            new IPlanningAttributeIdentifier[] {
                    IPlanItem.OWNER,
                    IPlanItem.SEQUENCE_VALUE,
                    IPlanItem.RANKING,
                    IPlanItem.ESTIMATE,
                    IPlanItem.EFFECTIVE_DURATION,
                    IPlanItem.RESOLVED,
                    IPlanItem.PARENT,
                    IPlanItem.ITEM_TYPE
            };

    static class SchedulerKey
            extends DojoObject
    {
        private final IProcessArea fArea;
        private final IIteration fIteration;
        private final IContributor fOwner;
        /**
         * Both string keys are built on first request and cached; the fields they are built from
         * are final, so the cached strings stay valid.
         */
        private String fTimelineKey;
        private String fWorktimeSchedulerKey;

        public SchedulerKey(IProcessArea area, IIteration iteration, IContributor owner)
        {
            this.fArea = area;
            this.fIteration = iteration;
            this.fOwner = owner;
        }

        public String getTimelineKey()
        {
            if (this.fTimelineKey == null)
            {
                this.fTimelineKey =
                        new StringBuilder(String.valueOf(this.fArea.getItemId())).append("|").append(this.fIteration.getItemId()).append("|").append(this.fOwner.getItemId()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
            }

            return this.fTimelineKey;
        }

        public String getWorktimeSchedulerKey()
        {
            if (this.fWorktimeSchedulerKey == null)
            {
                this.fWorktimeSchedulerKey =
                        new StringBuilder(String.valueOf(this.fArea.getItemId())).append("|").append(this.fOwner.getItemId()).toString(); //$NON-NLS-1$
            }

            return this.fWorktimeSchedulerKey;

        }

        /**
         * Builds the same "area|owner" format as getWorktimeSchedulerKey from handles, so keys
         * built either way match for the same area and owner.
         */
        public static String buildWorktimeSchedulerKey(IUIItemHandle<IProcessArea> area, IUIItemHandle<IContributor> owner)
        {
            return new StringBuilder(String.valueOf(area.getItemId())).append("|").append(owner.getItemId()).toString(); //$NON-NLS-1$
        }

        /**
         * @return the area
         */
        public IProcessArea getProcessArea()
        {
            return this.fArea;
        }

        /**
         * @return the iteration
         */
        public IIteration getIteration()
        {
            return this.fIteration;
        }

        /**
         * @return the owner
         */
        public IContributor getOwner()
        {
            return this.fOwner;
        }
    }

    /**
     * One owner's schedule within one area and iteration: past holds resolved items, future holds
     * unresolved ones, and key is the SchedulerKey the timeline was created from.
     */
    private static class Timeline
    {
        public SchedulerKey key;
        public IPlanElement[] past;
        public IPlanElement[] future;
    }

    /**
     * Builds the sentinel with empty lists, so code that reads its arrays sees no items.
     */
    private static Timeline createNullTimeline()
    {
        Timeline result = new Timeline();
        result.past = JSArrays.<IPlanElement>create();
        result.future = JSArrays.<IPlanElement>create();
        return result;
    }

    /**
     * Shared sentinel stored in fTimelines for keys that have no worktime scheduler, so that
     * lookup is not repeated; timeline() maps it to null and initializeScheduler skips it, so its
     * lists stay empty.
     */
    private static final Timeline NULL_TIMELINE = createNullTimeline();

    /**
     * Per-element scheduling state: scheduledTime is the element's own slot, and accumulatedTime
     * is that slot combined by union with the slots of all descendants. The children array starts
     * empty and initializeScheduler pushes into it.
     */
    private static class ScheduleInfo
    {
        public IPlanElement element;
        public IPlanElement parent;
        public IPlanElement[] children;
        public ITimespan scheduledTime;
        public ITimespan accumulatedTime;

        public ScheduleInfo(IPlanElement element, IPlanElement parent, IPlanElement[] children)
        {
            this.element = element;
            this.parent = parent;
            this.children = children;
        }
    }

    /**
     * Shallow snapshot used before a reschedule so propagateDelta can compare old and new values.
     * The children array and timespan references are shared, but the scheduling passes assign new
     * timespans to the live entry rather than writing into the snapshot, so the snapshot keeps the
     * prior values.
     */
    private static ScheduleInfo cloneScheduleInfo(ScheduleInfo other)
    {
        if (other == null)
        {
            return null;
        }

        ScheduleInfo result = new ScheduleInfo(other.element, other.parent, other.children);
        result.scheduledTime = other.scheduledTime;
        result.accumulatedTime = other.accumulatedTime;
        return result;
    }

    /**
     * Timelines by their "area|iteration|owner" string; an entry may be NULL_TIMELINE.
     */
    private JSMap<Timeline> fTimelines = new JSMap<Timeline>();
    /**
     * ScheduleInfo by plan element. keys() yields strings, and get() is also called with those
     * strings when iterating.
     */
    private TypedJSMap<IPlanElement, ScheduleInfo> fScheduleInfo = new TypedJSMap<IPlanElement, ScheduleInfo>();
    /**
     * Looked up from the model in initialize; it provides the WorktimeScheduler for each timeline
     * key and each element.
     */
    private AgileWorkTimeSchedulerAttribute fWorkTimeScheduler;

    public AgileSchedulerAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context)
    {
        super(description, planningClient, context);
    }

    /**
     * SCHEDULED_TIME falls back to the accumulated time when an element has no slot of its own,
     * for example a parent whose time comes only from its children. Any other id yields null.
     * scheduleInfo() creates an empty entry for an element it has not seen yet.
     */
    @Override
    public ITimespan getScheduledValue(IPlanElement planElement, IPlanningAttributeIdentifier id)
    {
        ScheduleInfo scheduleInfo = scheduleInfo(planElement);
        if (IPlanItem.SCHEDULED_TIME.getId() == id.getId())
        {
            return scheduleInfo.scheduledTime != null ? scheduleInfo.scheduledTime : scheduleInfo.accumulatedTime;
        }
        else if (IPlanItem.ACCUMULATED_TIME.getId() == id.getId())
        {
            return scheduleInfo.accumulatedTime;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.apt.api.client.IPlanningAttributeListener#getDependentAttributes()
     */
    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes()
    {
        return ATTRIBUTES;
    }

    /**
     * Discards all prior state and rebuilds it synchronously, so the future is called back only
     * after the schedule has been computed. The worktime scheduler attribute must already be
     * registered in the model.
     */
    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags)
    {
        this.fPlanModel = planModel;
        this.fScheduleInfo = new TypedJSMap<IPlanElement, ScheduleInfo>();
        this.fTimelines = new JSMap<Timeline>();
        this.fWorkTimeScheduler = (AgileWorkTimeSchedulerAttribute) this.fPlanModel.findAttribute(IPlanModel.AGILE_WORKTIME_SCHEDULER);

        initializeScheduler();
        future.callback(null);
    }

    /**
     * Only a Changed delta whose affected attributes are all ESTIMATE or EFFECTIVE_DURATION stays
     * OWNER. For example, ESTIMATE alone gives OWNER, while ESTIMATE plus OWNER gives FULL. Any
     * other delta type is FULL, and so is a sequence value change made by doSchedule. A Changed
     * delta with no affected attributes also stays OWNER.
     */
    @Override
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta)
    {
        AgileSchedulerAttribute.RescheduleKind kind = RescheduleKind.FULL;
        if (delta.isType(IPlanElementDelta.Type.Changed))
        {
            kind = RescheduleKind.OWNER;
            for (IPlanningAttributeIdentifier attribute : delta.getAffectedAttributes())
            {
                if (IPlanItem.ESTIMATE.getId().equals(attribute.getId()) || IPlanItem.EFFECTIVE_DURATION.getId().equals(attribute.getId()))
                {
                    continue;
                }
                kind = RescheduleKind.FULL;
                break;
            }
        }

        if (kind == RescheduleKind.NONE)
        {
            return;
        }
        else if (kind == RescheduleKind.FULL)
        {
            doFullReschedule(deltaBuilder);
        }
        else if (kind == RescheduleKind.OWNER)
        {
            IPlanElement planElement = delta.getPlanElement();
            // An element without a real timeline has no slot in any owner's list, so an estimate
            // change cannot move anything.
            Timeline timeline = timeline(planElement);
            if (timeline == null || timeline == NULL_TIMELINE)
            {
                return;
            }
            boolean resolved = isResolved(planElement);
            // The snapshot must be taken before rescheduling. It also clears the accumulated time
            // of every element with children, so the rollups below rebuild those values from
            // scratch instead of growing them further.
            TypedJSMap<IPlanElement, ScheduleInfo> oldInfos = captureScheduleInfo(timeline, resolved ? CaptureKind.PAST : CaptureKind.FUTURE);

            if (resolved)
            {
                // Only the list holding the element is re-laid out and it is not re-sorted,
                // because a changed estimate or duration alters lengths but not ranking or
                // resolution order.
                schedulePastItems(timeline);
            }
            else
            {
                scheduleFutureItems(timeline);
            }

            // Rolls the changed leaf's new slot into its ancestors before the rebuild from the
            // roots.
            updateScheduleInfo(planElement);

            String[] keys = oldInfos.keys();
            for (String key : keys)
            {
                // Every element with children was captured, so each parent chain has a captured
                // root without a parent. Recomputing from those roots, together with captured
                // leaves that have no parent, covers every affected rollup.
                ScheduleInfo info = this.fScheduleInfo.get(key);
                if (info.parent == null)
                {
                    computeAccumulatedTime(info);
                }
            }

            // Deltas are sent only after all accumulations have finished, so listeners see final
            // values and not intermediate ones.
            for (String key : keys)
            {
                propagateDelta(deltaBuilder, oldInfos.get(key), this.fScheduleInfo.get(key));
            }
        }
    }

    /**
     * The old map is kept only for comparison. Elements that appear only in the new map get deltas
     * from null. Elements that appear only in the old map, such as removed ones, get no delta.
     */
    @Override
    public void doFullReschedule(IPlanModelDeltaBuilder deltaBuilder)
    {
        TypedJSMap<IPlanElement, ScheduleInfo> oldInfos = this.fScheduleInfo;
        this.fScheduleInfo = new TypedJSMap<IPlanElement, ScheduleInfo>();
        this.fTimelines = new JSMap<Timeline>();
        initializeScheduler();

        for (String key : this.fScheduleInfo.keys())
        {
            propagateDelta(deltaBuilder, oldInfos.get(key), this.fScheduleInfo.get(key));
        }
    }

    /**
     * Clones each selected entry first and only then clears accumulatedTime on parents; the
     * reverse order would store the cleared value in the snapshot. The parent scan covers the
     * whole model, not just this timeline.
     */
    private TypedJSMap<IPlanElement, ScheduleInfo> captureScheduleInfo(Timeline timeline, CaptureKind kind)
    {
        TypedJSMap<IPlanElement, ScheduleInfo> result = new TypedJSMap<IPlanElement, ScheduleInfo>();
        if (kind == CaptureKind.FULL || kind == CaptureKind.PAST)
        {
            for (IPlanElement element : timeline.past)
            {
                result.put(element, cloneScheduleInfo(this.fScheduleInfo.get(element)));
            }
        }
        if (kind == CaptureKind.FULL || kind == CaptureKind.FUTURE)
        {
            for (IPlanElement element : timeline.future)
            {
                result.put(element, cloneScheduleInfo(this.fScheduleInfo.get(element)));
            }
        }

        for (String key : this.fScheduleInfo.keys())
        {
            ScheduleInfo info = this.fScheduleInfo.get(key);
            if (info.children.length > 0)
            {
                result.put(info.element, cloneScheduleInfo(info));
                info.accumulatedTime = null;
            }
        }
        return result;
    }

    /**
     * Depth-first: each child's accumulated time is rebuilt before it is merged into the parent.
     * Child elements without an entry are skipped. The element's own accumulated value is included
     * in the first union, so callers clear it first when a fresh result is needed.
     */
    private void computeAccumulatedTime(ScheduleInfo info)
    {
        info.accumulatedTime = union(info.scheduledTime, info.accumulatedTime);
        if (info.children.length == 0)
        {
            return;
        }
        for (IPlanElement element : info.children)
        {
            ScheduleInfo child = this.fScheduleInfo.get(element);
            if (child == null)
            {
                continue;
            }
            computeAccumulatedTime(child);
            info.accumulatedTime = union(info.accumulatedTime, child.accumulatedTime);
        }
    }

    /**
     * An element with no earlier snapshot reports both attributes as changed from null. Otherwise
     * an attribute is reported only when it became null or when its new value is not eq to the old
     * one; null to null reports nothing.
     */
    private void propagateDelta(IPlanModelDeltaBuilder deltaBuilder, ScheduleInfo oldInfo, ScheduleInfo newInfo)
    {
        if (oldInfo == null)
        {
            deltaBuilder.changed(newInfo.element, IPlanItem.SCHEDULED_TIME, null, newInfo.scheduledTime);
            deltaBuilder.changed(newInfo.element, IPlanItem.ACCUMULATED_TIME, null, newInfo.accumulatedTime);
            return;
        }

        if ((newInfo.scheduledTime == null && oldInfo.scheduledTime != null) || (newInfo.scheduledTime != null && (!newInfo.scheduledTime.eq(oldInfo.scheduledTime))))
        {
            deltaBuilder.changed(newInfo.element, IPlanItem.SCHEDULED_TIME, oldInfo.scheduledTime, newInfo.scheduledTime);
        }

        if ((newInfo.accumulatedTime == null && oldInfo.accumulatedTime != null)
                || (newInfo.accumulatedTime != null && (!newInfo.accumulatedTime.eq(oldInfo.accumulatedTime))))
        {
            deltaBuilder.changed(newInfo.element, IPlanItem.ACCUMULATED_TIME, oldInfo.accumulatedTime, newInfo.accumulatedTime);
        }
    }

    /**
     * Callers asking for the schedule provider, modifier or worktime provider roles get this same
     * object; other types are resolved by the superclass.
     */
    @Override
    public <A> A getAdapter(Class<A> interfaceType)
    {
        if (interfaceType == IScheduleInfoProvider.class)
        {
            return Types.<A> cast(this, interfaceType);
        }
        else if (interfaceType == IScheduleModifier.class)
        {
            return Types.<A> cast(this, interfaceType);
        }
        else if (interfaceType == IWorktimeProvider.class)
        {
            return Types.<A> cast(this, interfaceType);
        }

        return super.getAdapter(interfaceType);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.apt.api.client.IScheduleInfoProvider#getLinkAttribute()
     */
    @Override
    public IPlanningAttributeIdentifier getLinkAttribute()
    {
        return IPlanItem.BLOCKS_WORKITEM;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.apt.api.client.IScheduleInfoProvider#getScheduleRenderingHint(com.ibm.team.apt.api.client.IPlanElement)
     */
    @Override
    public IScheduleRenderingHint getScheduleRenderingHint(IPlanElement planElement)
    {
        // Elements with at least one child are drawn as summary bars; leaves use the default
        // rendering.
        ScheduleInfo scheduleInfo = scheduleInfo(planElement);
        return scheduleInfo.children.length > 0 ? RenderHint.SummaryItem : null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.apt.api.client.IScheduleModifier#getDurationChangeInfo(com.ibm.team.apt.api.client.IPlanElement, com.ibm.team.apt.api.common.workitem.IDuration,
     * boolean)
     */
    @Override
    public DurationChangeInfo getDurationChangeInfo(IPlanElement planElement, IDuration duration, boolean grow)
    {
        // Fits a requested duration to working time: it counts the work time in the calendar span
        // from the element's current start to start plus duration, then schedules that much work
        // forward from the start. With grow set, if the resulting end differs from the requested
        // end, one more unit of work is scheduled so the bar reaches at least as far. The element
        // must already have a scheduled slot and a worktime scheduler.
        ScheduleInfo scheduleInfo = scheduleInfo(planElement);
        WorktimeScheduler scheduler = this.fWorkTimeScheduler.getValue(planElement);

        IInstant currentStart = scheduleInfo.scheduledTime.getStart();
        IInstant expectedEnd = currentStart.plus(duration);
        ITimespan targetTimespan = new Timespan(currentStart, expectedEnd);

        long actualWorkTime = scheduler.workTime(targetTimespan);

        IDuration actualDuration = new Duration(actualWorkTime);
        ITimespan actualTimespan = scheduler.schedule(currentStart, actualDuration, true);
        if (grow && !expectedEnd.eq(actualTimespan.getEnd()))
        {
            actualDuration = new Duration(actualWorkTime + 1);
            actualTimespan = scheduler.schedule(currentStart, new Duration(actualWorkTime + 1L), true);
        }

        return new DurationChangeInfo(actualTimespan, actualDuration);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.apt.api.client.IScheduleModifier#getScheduleChangeInfo(com.ibm.team.apt.api.client.IPlanElement, com.ibm.team.apt.api.common.IInstant)
     */
    @Override
    public ScheduleChangeInfo getScheduleChangeInfo(IPlanElement toSchedule, IInstant when)
    {
        // Previews where toSchedule would land if dropped at when, without changing anything.
        // Top-level and resolved items cannot be moved, and items without a timeline or scheduler
        // give null.
        if (isTopLevelItem(toSchedule) || isResolved(toSchedule))
        {
            return null;
        }
        Timeline timeline = timeline(toSchedule);
        if (timeline == null)
        {
            return null;
        }
        WorktimeScheduler scheduler = this.fWorkTimeScheduler.getValue(toSchedule);
        if (scheduler == null)
        {
            return null;
        }
        // An empty future list makes findPosition return -1, so the length branch below is reached
        // only when a last item exists.
        int position = findPosition(timeline, when);
        IInstant scheduleStart;
        if (position < 0)
        {
            scheduleStart = this.fPlanModel.<IInstant> getAttributeValue(IPlanModel.REFERENCE_TIME);
        }
        else if (position >= timeline.future.length)
        {
            scheduleStart = scheduleInfo(timeline.future[timeline.future.length - 1]).scheduledTime.getEnd();
        }
        else
        {
            // Dropping on an item snaps to its start or its end by half. Example: slot 10:00-12:00
            // has mid 11:00; when 10:30 gives 10:00, and when 11:00 is not before mid, so it gives
            // 12:00.
            ScheduleInfo scheduleInfo = scheduleInfo(timeline.future[position]);
            IInstant start = scheduleInfo.scheduledTime.getStart();
            IInstant end = scheduleInfo.scheduledTime.getEnd();
            IInstant mid = Instant.time((start.getTime() + end.getTime()) / 2);
            scheduleStart = when.before(mid) ? start : end;
        }
        ITimespan scheduled = scheduler.schedule(scheduleStart, effectiveDuration(toSchedule), true);

        return new ScheduleChangeInfo(scheduled);
    }

    /**
     * Moves subject next to target by renumbering sequence values; the times follow when the model
     * reschedules. Example: future [A,S,B,C] with target C and after false gives position 3;
     * removing S leaves [A,B,C], and since 1 < 3 the point becomes 2, before C.
     */
    @Override
    public void doScheduleWithTarget(IPlanElement subject, IPlanElement target, boolean after)
    {
        if (isTopLevelItem(subject) || isResolved(subject))
        {
            return;
        }
        Timeline timeline = timeline(subject);
        if (timeline == null)
        {
            return;
        }
        int insertionPoint = findPositionWithTarget(timeline, target, after);
        IPlanElement[] elements = timeline.future;
        int currentIndex = JSArrays.indexOf(elements, subject);
        // The subject is taken out first so that internalDoSchedule sees only its new neighbours;
        // the index adjustments below make up for the shifted positions.
        JSArrays.<IPlanElement>splice(elements, currentIndex, 1);

        if (insertionPoint < 0)
        {
            insertionPoint = 0;
        }
        else if (insertionPoint >= elements.length)
        {
            // After the removal the list is one shorter, so a position computed at the old end is
            // clamped to the new end.
            insertionPoint = elements.length;
        }
        else if (currentIndex < insertionPoint)
        {
            insertionPoint--;
        }

        internalDoSchedule(subject, insertionPoint, elements);
    }


    /*
     * (non-Javadoc)
     * @see com.ibm.team.apt.api.client.IScheduleModifier#doSchedule(com.ibm.team.apt.api.client.IPlanElement, com.ibm.team.apt.api.common.IInstant)
     */
    @Override
    public void doSchedule(IPlanElement subject, IInstant when)
    {
        if (isTopLevelItem(subject) || isResolved(subject))
        {
            return;
        }
        Timeline timeline = timeline(subject);
        if (timeline == null)
        {
            return;
        }
        int insertionPoint = findPosition(timeline, when);
        IPlanElement[] elements = timeline.future;
        int currentIndex = JSArrays.indexOf(elements, subject);
        JSArrays.<IPlanElement>splice(elements, currentIndex, 1);

        if (insertionPoint < 0)
        {
            insertionPoint = 0;
        }
        else if (insertionPoint >= elements.length)
        {
            insertionPoint = elements.length;
        }
        else {
            // The neighbour's slot is read before the index shift, while elements[insertionPoint]
            // is still the item that findPosition matched.
            ScheduleInfo scheduleInfo = scheduleInfo(elements[insertionPoint]);
            IInstant start = scheduleInfo.scheduledTime.getStart();
            IInstant end = scheduleInfo.scheduledTime.getEnd();
            if (currentIndex < insertionPoint)
            {
                insertionPoint--;
            }

            IInstant mid = Instant.time((start.getTime() + end.getTime()) / 2);
            // For a slot so short that its mid equals its start, the mid is moved one unit later,
            // so a drop exactly at the start goes before the item. Example: start = end = 100
            // gives mid 101, and when 100 is before it.
            if (mid.eq(start)) {
                mid = Instant.time(mid.getTime() + 1);
            }
            if (!when.before(mid)) {
                insertionPoint++;
            }
        }

        internalDoSchedule(subject, insertionPoint, elements);
    }

    /**
     * Gives subject a sequence value between elements[insertionPoint-1] and
     * elements[insertionPoint]; elements no longer contains subject. Values are written inside a
     * compound change so the model reports them together. There are three cases: a predecessor for
     * which isNew() holds, neighbours with distinct values or a missing neighbour, and neighbours
     * with equal values, which must be spread apart.
     */
    private void internalDoSchedule(IPlanElement subject, int insertionPoint, IPlanElement[] elements)
    {
        final IPlanElement[] elements_f = elements;
        final int insertionPoint_f = insertionPoint;
        final JSArray<IPlanElement> toSchedule = new JSArray<IPlanElement>();
        // Missing neighbours at either end of the list become null bounds.
        SequenceValue predecessorValue = insertionPoint > 0 ? sequenceValue(elements[insertionPoint - 1]) : null;
        SequenceValue successorValue = insertionPoint < elements.length ? sequenceValue(elements[insertionPoint]) : null;
        if (predecessorValue != null && predecessorValue.isNew())
        {
            // we find the value of the most-recently added known item if it exists
            // and we renumber all of the elements between it and the new insertion point
            int temp = -1;
            for (int i = insertionPoint - 1; i >= 0; --i)
            {
                IPlanElement element = elements[i];
                SequenceValue v = sequenceValue(element);
                if (!v.isNew())
                {
                    temp = i;
                    break;
                }
            }
            // With no earlier element whose value is not new, there is no base to number from, so
            // the move is dropped.
            if (temp == -1)
            {
                return;
            }
            final int finalHasValue = temp;
            this.fPlanModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
                @Override
                public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException
                {
                    // Numbers every element after the last known one up to the insertion point
                    // consecutively with successor(), then gives subject the next value, so it
                    // follows them in order.
                    SequenceValue v = sequenceValue(elements_f[finalHasValue]);
                    for (int i = finalHasValue + 1; i < insertionPoint_f; ++i)
                    {
                        SequenceValue newValue = SequenceValue.FACTORY.successor(v);

                        elements_f[i].setAttributeValue(IPlanItem.SEQUENCE_VALUE, newValue);
                        v = newValue;
                    }
                    subject.setAttributeValue(IPlanItem.SEQUENCE_VALUE, SequenceValue.FACTORY.successor(v));
                    return null;
                }
            });
            return;
        }
        else if (predecessorValue == null || successorValue == null || predecessorValue.compareTo(successorValue) != 0)
        {
            // Distinct or missing bounds leave room, so only subject needs a new value.
            toSchedule.push(subject);
        }
        else
        {
            // we need to renumber all equal elements
            for (int i = insertionPoint - 1; i >= 0; --i)
            {
                // Example: elements [P5, X7, Y7, Z7, W9] with insertionPoint 2. X is re-read first
                // and joins; P at 5 differs, so the lower bound becomes 5. Y and Z join on the
                // forward pass and W at 9 becomes the upper bound, giving [X, S, Y, Z] between 5
                // and 9.
                SequenceValue previousValue = predecessorValue;
                IPlanElement predecessor = elements[i];
                predecessorValue = sequenceValue(predecessor);
                if (previousValue.compareTo(predecessorValue) != 0)
                {
                    break;
                }
                toSchedule.unshift(predecessor);
            }

            toSchedule.push(subject);

            for (int i = insertionPoint; i < elements.length; ++i)
            {
                SequenceValue previousValue = successorValue;
                IPlanElement successor = elements[i];
                successorValue = sequenceValue(successor);
                if (previousValue.compareTo(successorValue) != 0)
                {
                    break;
                }
                toSchedule.push(successor);
            }
            assert predecessorValue == null || successorValue == null || predecessorValue.compareTo(successorValue) != 0;
        }
        // The bounds left by the two loops are the first values that differ from the run; the
        // anonymous runnable below needs them as final copies.
        final SequenceValue finalPredecessorValue = predecessorValue;
        final SequenceValue finalSuccessorValue = successorValue;
        this.fPlanModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
            @Override
            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException
            {
                doSetSequenceValues(toSchedule, finalPredecessorValue, finalSuccessorValue, 0, toSchedule.length - 1);
                return null;
            }
        });
    }

    /**
     * Gives the middle item of toSchedule a value between the bounds, then recurses into each half
     * with the middle value as the new bound, so values spread evenly. Example: four items with
     * low 0 and high 3 give mid 1 between(5,9); item 0 then gets between(5,mid), item 2
     * between(mid,9), and item 3 between(item 2,9).
     */
    private void doSetSequenceValues(JSArray<IPlanElement> toSchedule, SequenceValue predecessorValue, SequenceValue successorValue, int lowIndex, int highIndex)
    {
        int midIndex = (lowIndex + highIndex) >> 1;
        IPlanElement midItem = toSchedule.get(midIndex);

        // INITIAL is used when neither rule below applies, for example when both bounds are
        // missing or when either bound is new.
        SequenceValue midValue = SequenceValue.INITIAL;
        if (predecessorValue == null || predecessorValue.isNew() || successorValue == null || successorValue.isNew())
        {
            if (predecessorValue == null && successorValue != null && !successorValue.isNew())
            {
                // we're before all elements known to us
                midValue = SequenceValue.FACTORY.predecessor(successorValue);
            }
            else if (predecessorValue != null && !predecessorValue.isNew() && successorValue == null)
            {
                // we're after all elements known to us
                midValue = SequenceValue.FACTORY.successor(predecessorValue);
            }
        }
        else
        {
            // we're between two elements known to us
            midValue = SequenceValue.FACTORY.between(predecessorValue, successorValue);
        }

        midItem.setAttributeValue(IPlanItem.SEQUENCE_VALUE, midValue);

        // The halves exclude the middle index; a one-item range stops the recursion.
        if (lowIndex < midIndex)
        {
            doSetSequenceValues(toSchedule, predecessorValue, midValue, lowIndex, midIndex - 1);
        }

        if (midIndex < highIndex)
        {
            doSetSequenceValues(toSchedule, midValue, successorValue, midIndex + 1, highIndex);
        }
    }

    /**
     * Runs three passes in an order that matters. First it sorts each element into its timeline's
     * past or future list and links parents with children, creating parent entries on demand.
     * Second it sorts and lays out every real timeline. Third it rolls leaf times up to ancestors,
     * which needs both the child links and the slots from the earlier passes.
     */
    private void initializeScheduler()
    {
        IPlanElement[] planElements = this.fPlanModel.getAllPlanElements();

        for (IPlanElement planElement : planElements)
        {
            Timeline timeline = timeline(planElement);
            if (timeline != null)
            {
                if (isResolved(planElement))
                {
                    // Arrival order here does not matter, because updatePastItems and
                    // updateFutureItems sort both lists afterwards.
                    JSArrays.push(timeline.past, planElement);
                }
                else
                {
                    JSArrays.push(timeline.future, planElement);
                }
            }

            ScheduleInfo scheduleInfo = scheduleInfo(planElement);
            IPlanElement parent = parent(planElement);
            if (parent != null)
            {
                scheduleInfo.parent = parent;
                ScheduleInfo parentInfo = scheduleInfo(parent);
                JSArrays.push(parentInfo.children, planElement);
            }
        }

        String[] timelineKeys = this.fTimelines.keys();
        for (String key : timelineKeys)
        {
            Timeline timeline = this.fTimelines.get(key);
            if (NULL_TIMELINE == timeline)
            {
                continue;
            }
            // Both lists are laid out independently: future forward from the reference time, past
            // backward from it.
            updateFutureItems(timeline);
            updatePastItems(timeline);
        }

        for (IPlanElement planElement : planElements)
        {
            updateScheduleInfo(planElement);
        }
    }

    /**
     * Only leaves feed rollups; a parent gets its accumulated time solely from its children. A
     * top-level leaf takes its target iteration's start-to-end span when both dates are set;
     * otherwise it keeps whatever slot it has.
     */
    private void updateScheduleInfo(IPlanElement planElement)
    {
        ScheduleInfo scheduleInfo = scheduleInfo(planElement);
        if (scheduleInfo.children.length == 0)
        {
            if (isTopLevelItem(planElement))
            {
                IIteration target = target(planElement);
                if (target != null)
                {
                    IInstant startDate = target.getStartDate();
                    IInstant endDate = target.getEndDate();
                    if (startDate != null && endDate != null)
                    {
                        scheduleInfo.scheduledTime = new Timespan(startDate, endDate);
                        scheduleInfo.accumulatedTime = null;
                    }
                }
            }

            rollupParents(scheduleInfo);
        }
    }

    /**
     * Walks up the parent chain. At each step it folds the element's own slot into its accumulated
     * value and merges that value into the parent, so an ancestor's own slot is folded in when the
     * loop reaches it. Values only grow, so callers clear them before a rebuild.
     */
    private void rollupParents(ScheduleInfo scheduleInfo)
    {
        do
        {
            scheduleInfo.accumulatedTime = union(scheduleInfo.scheduledTime, scheduleInfo.accumulatedTime);
            ScheduleInfo rollupParent = null;
            if (scheduleInfo.parent != null)
            {
                rollupParent = scheduleInfo(scheduleInfo.parent);
                rollupParent.accumulatedTime = union(rollupParent.accumulatedTime, scheduleInfo.accumulatedTime);
            }
            scheduleInfo = rollupParent;
        } while (scheduleInfo != null);
    }

    /**
     * Ranked items come first: the plan's ranking mode picks the explicit or the legacy ranking
     * value, and an item with a value sorts before one without. Ties and pairs without values fall
     * back to ascending numeric ID. Example: IDs 12 and 30 give -18, so 12 comes first. The plan
     * record is fetched again on every comparison.
     */
    private void updateFutureItems(Timeline timeline)
    {
        JSArrays.sort(timeline.future, new JSArrays.IComparator<IPlanElement>() {
            @Override
            public int compare(IPlanElement left, IPlanElement right)
            {
                int result = 0;
                IPlanRecord planRecord = fPlanModel.<IResolvedPlan> getAdapter(IResolvedPlan.class).getPlanRecord();
                if (RankingMode.isExplicitRanking(planRecord.getRankingMode()))
                {
                    NewRankingAttribute.Value leftNewRankingValue = newRankingValue(left);
                    NewRankingAttribute.Value rightNewRankingValue = newRankingValue(right);
                    if (leftNewRankingValue != null && rightNewRankingValue != null)
                    {
                        result = leftNewRankingValue.compareTo(rightNewRankingValue);
                    }
                    else if (leftNewRankingValue != null || rightNewRankingValue != null)
                    {
                        return leftNewRankingValue == null ? 1 : -1;
                    }
                }
                else
                {
                    RankingAttribute.Value leftRankingValue = rankingValue(left);
                    RankingAttribute.Value rightRankingValue = rankingValue(right);

                    if (leftRankingValue != null && rightRankingValue != null)
                    {
                        result = leftRankingValue.compareTo(rightRankingValue);
                    }
                    else if (leftRankingValue != null || rightRankingValue != null)
                    {
                        return leftRankingValue == null ? 1 : -1;
                    }
                }
                if (result != 0)
                {
                    return result;
                }
                int leftId = (Integer) left.getAttributeValue(IPlanItem.ID);
                int rightId = (Integer) right.getAttributeValue(IPlanItem.ID);
                return leftId - rightId;
            }
        });

        scheduleFutureItems(timeline);
    }

    /**
     * Lays out items back to back: each slot starts where the previous one ended, scheduled
     * forward by the timeline's worktime scheduler. A timeline exists only when getScheduler
     * returned a scheduler for its key. Clearing accumulatedTime lets the later rollup start
     * fresh.
     */
    private void scheduleFutureItems(Timeline timeline)
    {
        IInstant currentTime = getReferenceTime(timeline, true);

        WorktimeScheduler scheduler = this.fWorkTimeScheduler.getScheduler(timeline.key);

        for (int i = 0, length = timeline.future.length; i < length; ++i)
        {
            IPlanElement planElement = timeline.future[i];
            ITimespan scheduled = scheduler.schedule(currentTime, effectiveDuration(planElement), true);
            ScheduleInfo scheduleInfo = scheduleInfo(planElement);
            scheduleInfo.scheduledTime = scheduled;
            scheduleInfo.accumulatedTime = null;
            currentTime = scheduled.getEnd();
        }
    }

    /**
     * Items with resolution dates sort by date. Two undated items sort by sequence value when both
     * have one; otherwise dated items sort before undated ones. Example: left undated and right
     * dated give 1 - 0 = 1, so left goes after. Two undated items with a missing sequence value
     * compare equal.
     */
    private void updatePastItems(Timeline timeline)
    {
        JSArrays.sort(timeline.past, new JSArrays.IComparator<IPlanElement>() {
            @Override
            public int compare(IPlanElement left, IPlanElement right)
            {
                IInstant t1 = resolutionDate(left);
                IInstant t2 = resolutionDate(right);
                if (t1 != null && t2 != null)
                {
                    return t1.compareTo(t2);
                }
                else if (t1 == null && t2 == null && sequenceValue(left) != null && sequenceValue(right) != null)
                {
                    // default to using sequence value
                    return sequenceValue(left).compareTo(sequenceValue(right));
                }
                else
                {
                    return (t1 == null ? 1 : 0) - (t2 == null ? 1 : 0);
                }
            }
        });

        schedulePastItems(timeline);
    }

    /**
     * Walks from the latest item backward. Each item ends at its resolution date when that is
     * earlier than the running end, is scheduled backward for its duration, and makes the start of
     * the next earlier item's window. Example: reference Friday 17:00 and a last item resolved
     * Thursday 12:00 give an end of Thursday 12:00.
     */
    private void schedulePastItems(Timeline timeline)
    {
        // past items are scheduled backwards from the reference time,
        // walking from the most recently resolved item
        if (timeline.future.length > 0)
        {
            IPlanElement element = timeline.future[0];
        }

        IInstant itemEndTime = getReferenceTime(timeline, false);

        WorktimeScheduler scheduler = this.fWorkTimeScheduler.getScheduler(timeline.key);

        for (int i = timeline.past.length - 1; i >= 0; --i)
        {
            IPlanElement planElement = timeline.past[i];
            IInstant resolutionDate = resolutionDate(planElement);

            if (resolutionDate != null && resolutionDate.before(itemEndTime))
            {
                // we are scheduling end-to-start
                itemEndTime = resolutionDate;
            }

            ITimespan scheduled = scheduler.schedule(itemEndTime, effectiveDuration(planElement), false);

            // When the resolution date lies later than the running end, the slot is stretched to
            // end on that date, so it never appears finished before it was resolved.
            if (resolutionDate != null && scheduled.getEnd().before(resolutionDate))
            {
                scheduled = new Timespan(scheduled.getStart(), resolutionDate);
            }

            // Check if we might need to clip the new item on the predecessor side
            if (i > 0)
            {
                IPlanElement previousItem = timeline.past[i - 1];
                IInstant previousItemResolutionDate = resolutionDate(previousItem);
                if (previousItemResolutionDate != null && scheduled.getStart().before(previousItemResolutionDate))
                {
                    // The start is clipped to the previous item's resolution date, so a slot does
                    // not begin before its predecessor was resolved.
                    scheduled = new Timespan(previousItemResolutionDate, scheduled.getEnd());
                }
            }

            ScheduleInfo scheduleInfo = scheduleInfo(planElement);
            scheduleInfo.scheduledTime = scheduled;
            scheduleInfo.accumulatedTime = null;
            itemEndTime = scheduled.getStart();
        }
    }

    /**
     * Lookup with lazy creation: an unseen element gets an entry with no parent and no children,
     * which is stored at once. So queries such as getScheduledValue also add entries to the map.
     */
    private ScheduleInfo scheduleInfo(IPlanElement planElement)
    {
        ScheduleInfo scheduleInfo = this.fScheduleInfo.get(planElement);
        if (scheduleInfo == null)
        {
            scheduleInfo = new ScheduleInfo(planElement, null, new IPlanElement[0]);
            this.fScheduleInfo.put(planElement, scheduleInfo);
        }

        return scheduleInfo;
    }

    /**
     * In the current iteration, forward work starts at the model's reference time unless the
     * iteration starts later, and backward work ends at the reference time unless the iteration
     * ended earlier. Example: an iteration that began Monday with a reference of Wednesday starts
     * future work on Wednesday. For other iterations, their own start or end date is used, with
     * the reference time only as a fallback when the date is missing.
     */
    private IInstant getReferenceTime(Timeline timeline, boolean forward)
    {
        IInstant current = this.fPlanModel.<IInstant> getAttributeValue(IPlanModel.REFERENCE_TIME);
        IIteration iteration = timeline.key.getIteration();

        if (iteration.isCurrent())
        {
            if (forward)
            {
                IInstant startDate = iteration.getStartDate();
                return startDate != null && !startDate.before(current) ? startDate : current;
            }
            IInstant endDate = iteration.getEndDate();
            return endDate != null && !endDate.after(current) ? endDate : current;
        }

        if (forward)
        {
            IInstant startDate = iteration.getStartDate();
            return startDate != null ? startDate : current;
        }

        IInstant endDate = iteration.getEndDate();
        return endDate != null ? endDate : current;
    }

    /**
     * Returns null for items that are not execution items, for a missing or unassigned owner, for
     * an owner who is not a member of the team member area, for no target iteration, or for a key
     * without a worktime scheduler. That last result is cached as NULL_TIMELINE. Each call builds
     * a fresh SchedulerKey, but only the first one for a given string is kept in the Timeline.
     */
    private Timeline timeline(IPlanElement planElement)
    {
        if (!isExecutionItem(planElement))
        {
            return null;
        }

        IContributor owner = owner(planElement);
        if (owner == null || owner.isUnassignedContributor())
        {
            return null;
        }

        IProcessArea processArea = planElement.<IProcessArea> getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
        if (processArea == null || !processArea.isMember(owner.getHandle()))
        {
            return null;
        }

        IIteration iteration = planElement.<IIteration> getAttributeValue(IPlanItem.TARGET);
        if (iteration == null)
        {
            return null;
        }

        SchedulerKey key = new SchedulerKey(processArea, iteration, owner);

        Timeline timeline = this.fTimelines.get(key.getTimelineKey());
        if (timeline == NULL_TIMELINE)
        {
            return null;
        }
        if (timeline != null)
        {
            return timeline;
        }

        WorktimeScheduler scheduler = this.fWorkTimeScheduler.getScheduler(key);
        if (scheduler == null)
        {
            this.fTimelines.put(key.getTimelineKey(), NULL_TIMELINE);
            return null;
        }

        timeline = new Timeline();
        timeline.future = JSArrays.<IPlanElement>create();
        timeline.past = JSArrays.<IPlanElement>create();
        timeline.key = key;
        this.fTimelines.put(key.getTimelineKey(), timeline);

        return timeline;
    }

    /**
     * An item with no type is treated neither as an execution item nor as a top-level item, so it
     * gets no timeline and is not blocked from moves by isTopLevelItem.
     */
    private boolean isExecutionItem(IPlanElement planElement)
    {
        IWorkItemType type = planElement.<IWorkItemType> getAttributeValue(IPlanItem.ITEM_TYPE);
        if (type != null)
        {
            return !type.isTopLevel();
        }
        return false;
    }

    private boolean isTopLevelItem(IPlanElement planElement)
    {
        IWorkItemType type = planElement.<IWorkItemType> getAttributeValue(IPlanItem.ITEM_TYPE);
        if (type != null)
        {
            return type.isTopLevel();
        }
        return false;
    }

    /**
     * A binary search that relies on future slots being in ascending, back-to-back order, as
     * scheduleFutureItems leaves them. Example: slots [9-10], [10-12] and [12-13] give index 1 for
     * 11:00, -1 for 8:00 and 3 for 14:00. An empty list returns -1.
     */
    private int findPosition(Timeline timeline, IInstant when)
    {
        // we use a binary search to find which future item this instant overlaps
        // if there is none, we return -1 (before all items) or the number of items (after all items).
        int low = 0;
        int high = timeline.future.length - 1;

        while (low <= high)
        {
            int mid = (low + high) >> 1;
            IPlanElement value = timeline.future[mid];
            ITimespan scheduledTime = scheduleInfo(value).scheduledTime;
            if (scheduledTime.contains(when))
            {
                return mid;
            }
            if (scheduledTime.getStart().after(when))
            {
                high = mid - 1;
            }
            else
            {
                assert scheduledTime.getEnd().eq(when) || scheduledTime.getEnd().before(when);
                low = mid + 1;
            }
        }

        assert high == -1 || high == timeline.future.length - 1;
        return (high == -1) ? -1 : timeline.future.length;
    }

    /**
     * A linear search by identifier. The result indexes the list while it still contains the
     * subject: the target's index, or the slot after it when after is set. An absent target gives
     * the end when after is set and -1 otherwise, which callers clamp to 0.
     */
    private int findPositionWithTarget(Timeline timeline, IPlanElement target, boolean after)
    {
        for (int i = 0; i < timeline.future.length; i++)
        {
            IPlanElement element = timeline.future[i];
            if (target.getIdentifier().equals(element.getIdentifier()))
            {
                return after ? i + 1 : i;
            }
        }
        return after ? timeline.future.length : -1;
    }


}
