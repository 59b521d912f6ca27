/*
 * Computes scheduled and accumulated timespans for plan elements by laying each owner's work items
 * out on a timeline keyed by process area, iteration and owner, using a worktime scheduler
 * obtained per timeline key. initializeScheduler sorts each timeline's unresolved items by rank
 * and chains them forward from a reference time, sorts resolved items by resolution date and
 * chains them backward, then rolls leaf spans up the parent chain into accumulated times. onChange
 * either rebuilds everything or reschedules one half of one timeline. Both paths report changed
 * SCHEDULED_TIME and ACCUMULATED_TIME values to the delta builder by comparing cloned old infos
 * with new ones. getScheduleChangeInfo, doSchedule and doScheduleWithTarget locate a position in a
 * timeline; the last two turn it into SEQUENCE_VALUE writes inside a compound model change.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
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
 * initialize must run before any other scheduling method, because it binds fPlanModel and
 * fWorkTimeScheduler, which every scheduling path uses.
 */
public class AgileSchedulerAttribute extends AbstractSchedulerAttribute 
									 implements IPlanningAttributeListener, IScheduleInfoProvider, IScheduleModifier {

	/**
	 * Selects which half of a timeline captureScheduleInfo clones before a partial reschedule;
	 * FULL clones both halves.
	 */
	private enum CaptureKind {
		FULL,
		PAST,
		FUTURE
	}
	
	/**
	 * Rendering hint for items that have children: summary shape, no title and no border color.
	 */
	private enum RenderHint implements IScheduleRenderingHint {
		SummaryItem(IScheduleRenderingHint.Shape.Summary, null );
		
		private final Shape fShape;
		private final String fColor;
		
		RenderHint(Shape shape, String color) {
			fShape= shape;
			fColor= color;
		}
		
		@Override
		public String getHtmlTitle() {
			return null;
		}

		@Override
		public Shape getShape() {
			return fShape;
		}
		
		@Override
		public String getBorderColor() {
			return fColor;
		}
	}
	
	/**
	 * Scope of the work onChange does for a delta: FULL rebuilds all timelines, OWNER reschedules
	 * only the timeline of the changed element.
	 */
	private enum RescheduleKind {
		FULL,
		OWNER,
		NONE
	}
	
	/**
	 * Returned from getDependentAttributes; it lists the worktime scheduler, the attributes that
	 * decide timeline membership (area, owner, type, target), order (sequence, ranking, ID,
	 * resolution date), length (estimate, effective duration) and rollup (parent).
	 */
	private static final IPlanningAttributeIdentifier[] ATTRIBUTES = new IPlanningAttributeIdentifier[] {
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
	
	/**
	 * Identifies one timeline by process area, iteration and owner; the worktime scheduler key
	 * leaves out the iteration, so it is the same for an owner in an area across iterations.
	 */
	static class SchedulerKey extends DojoObject {
		
		private final IProcessArea fArea;
		private final IIteration fIteration;
		private final IContributor fOwner;
		private String fTimelineKey;
		private String fWorktimeSchedulerKey;
		
		public SchedulerKey(final IProcessArea area, final IIteration iteration, final IContributor owner) {
			super();
			fArea= area;
			fIteration= iteration;
			fOwner= owner;
		}
		
		/**
		 * Built lazily from the area, iteration and owner item ids joined by "|" and cached;
		 * String.valueOf makes the builder start from a string.
		 */
		public String getTimelineKey() {
			if (fTimelineKey==null)
				fTimelineKey= new StringBuilder(String.valueOf(fArea.getItemId())).
									   append("|").
									   append(fIteration.getItemId()).
									   append("|").
									   append(fOwner.getItemId()).
									   toString();
			return fTimelineKey;
		}
		
		public String getWorktimeSchedulerKey() {
			if (fWorktimeSchedulerKey==null)
				fWorktimeSchedulerKey= new StringBuilder(String.valueOf(fArea.getItemId())).
																append("|").
																append(fOwner.getItemId()).
																toString();
			return fWorktimeSchedulerKey;
		}
		
		/**
		 * Must produce the same area|owner format as getWorktimeSchedulerKey, so that keys built
		 * from handles match keys built from a SchedulerKey.
		 */
		public static String buildWorktimeSchedulerKey(final IUIItemHandle<IProcessArea> area, final IUIItemHandle<IContributor> owner) {
			return new StringBuilder(String.valueOf(area.getItemId())).
												   append("|").
												   append(owner.getItemId()).
												   toString();
		}

		public IProcessArea getProcessArea() { return fArea; }
		public IIteration getIteration() { return fIteration; }
		public IContributor getOwner() { return fOwner; }
		
	}
	
	/**
	 * One owner's lane: past holds resolved elements ordered by resolution, future holds
	 * unresolved elements in rank order; both arrays are reordered and spliced in place.
	 */
	private static class Timeline {
		public SchedulerKey key;
		public IPlanElement[] past;
		public IPlanElement[] future;
	}
	
	private static Timeline createNullTimeline() {
		Timeline result= new Timeline();
		result.past= JSArrays.<IPlanElement>create();
		result.future= JSArrays.<IPlanElement>create();
		return result;
	}
	
	/**
	 * Sentinel stored in fTimelines for keys whose worktime scheduler is missing, so timeline()
	 * caches the miss and returns null for that key afterwards.
	 */
	private static final Timeline NULL_TIMELINE= createNullTimeline();
	
	/**
	 * Per-element schedule state: scheduledTime is the item's own span, and accumulatedTime merges
	 * it with the spans rolled up from descendants. getScheduledValue returns accumulatedTime for
	 * SCHEDULED_TIME when there is no own span.
	 */
	public static class AgileScheduleInfo {
		
		public IPlanElement element;
		public IPlanElement parent;
		public IPlanElement[] children;
		public ITimespan scheduledTime;
		public ITimespan accumulatedTime;
		
		@SuppressWarnings("unused")
		public AgileScheduleInfo(final IPlanElement element, final IPlanElement parent, final IPlanElement[] children) {
			super();
		}
	}
	
	/**
	 * Keeps the old values for comparison in propagateDelta: passes element, parent and the same
	 * children array to the constructor, then copies the two timespans.
	 */
	private static AgileScheduleInfo cloneScheduleInfo(final AgileScheduleInfo other) {
		if (other==null)
			return null;
		
		final AgileScheduleInfo result= new AgileScheduleInfo(other.element, other.parent, other.children);
		result.scheduledTime= other.scheduledTime;
		result.accumulatedTime= other.accumulatedTime;
		return result;
	}

	/**
	 * Timelines keyed by SchedulerKey.getTimelineKey(), including NULL_TIMELINE entries for keys
	 * without a worktime scheduler.
	 */
	private JSMap<Timeline> fTimelines= new JSMap<>();
	/**
	 * Schedule state per plan element, created on demand by scheduleInfo(); the whole map is
	 * replaced on initialize and on a full reschedule.
	 */
	private TypedJSMap<IPlanElement, AgileScheduleInfo> fScheduleInfo= new TypedJSMap<>();
	private AgileWorkTimeSchedulerAttribute fWorkTimeScheduler;
	
	public AgileSchedulerAttribute(final IPlanningAttributeDescription description, final IPlanningClient planningClient, final IPlanContext context) {
		super(description, planningClient, context);
	}
	
	/**
	 * SCHEDULED_TIME falls back to accumulatedTime for items with no own span, such as parents
	 * that are not in any timeline; any other identifier yields null. The lookup creates an empty
	 * info if the element has none yet.
	 */
	@Override
	public ITimespan getScheduledValue(final IPlanElement planElement, final IPlanningAttributeIdentifier id) {
		final AgileScheduleInfo scheduleInfo= scheduleInfo(planElement);
		if (IPlanItem.SCHEDULED_TIME.getId()==id.getId())
			return scheduleInfo.scheduledTime!=null ? scheduleInfo.scheduledTime : scheduleInfo.accumulatedTime;
		else if (IPlanItem.ACCUMULATED_TIME.getId()==id.getId())
			return scheduleInfo.accumulatedTime;
		return null;
	}
	
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return ATTRIBUTES;
	}
	
	/**
	 * The maps are reset and the worktime scheduler attribute bound before initializeScheduler,
	 * because timeline() asks fWorkTimeScheduler for schedulers. The layout is computed
	 * synchronously, so the future is completed only once it is done.
	 */
	@Override
	public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, final Flag... flags) {
		fPlanModel= planModel;
		
		fScheduleInfo= new TypedJSMap<>();
		fTimelines= new JSMap<>();
		fWorkTimeScheduler= (AgileWorkTimeSchedulerAttribute) fPlanModel.<WorktimeScheduler> findAttribute(IPlanModel.AGILE_WORKTIME_SCHEDULER);
		initializeScheduler();
		future.callback(null);
	}
	
	@Override
	public void onChange(final IPlanModelDeltaBuilder deltaBuilder, final IPlanElementDelta delta) {
		// Any delta that is not of type Changed, for example an added or removed element, leads to
		// a full rebuild.
		RescheduleKind kind= RescheduleKind.FULL;
		
		// A change that touches only ESTIMATE or EFFECTIVE_DURATION alters item lengths but not
		// order or timeline membership, so only the owner's timeline needs new spans; any other
		// attribute escalates to FULL.
		if (delta.isType(IPlanElementDelta.Type.Changed)) {
			kind= RescheduleKind.OWNER;
			for (final IPlanningAttributeIdentifier attribute : delta.getAffectedAttributes()) {
				if (IPlanItem.ESTIMATE.getId().equals(attribute.getId()) ||
					IPlanItem.EFFECTIVE_DURATION.getId().equals(attribute.getId()))
					continue;
				
				kind= RescheduleKind.FULL;
				break;
			}
		}
		
		if (kind==RescheduleKind.NONE)
			return;
		
		if (kind==RescheduleKind.FULL) {
			doFullReschedule(deltaBuilder);
			return;
		} else if (kind==RescheduleKind.OWNER) {
			final IPlanElement planElement= delta.getPlanElement();
			final Timeline timeline= timeline(planElement);
			// Elements outside any timeline, such as top-level items, keep their current spans and
			// produce no delta here.
			if (timeline==null || timeline==NULL_TIMELINE)
				return;
			
			final boolean resolved= isResolved(planElement);
			// Old values are cloned before rescheduling because scheduling writes into the same
			// info objects; the capture also clears accumulatedTime on every parent so that it can
			// be rebuilt below. Only the half that holds the element is rescheduled: past if it is
			// resolved, future otherwise.
			final TypedJSMap<IPlanElement, AgileScheduleInfo> oldInfos= captureScheduleInfo(timeline, resolved ? CaptureKind.PAST : CaptureKind.FUTURE);
			if (resolved)
				schedulePastItems(timeline);
			else
				scheduleFutureItems(timeline);
			
			updateScheduleInfo(planElement);			
			// Recomputing from each captured root downward rebuilds accumulated times for whole
			// trees. Deltas are sent only after all of them are done, so each comparison sees
			// final values.
			final String[] keys= oldInfos.keys();
			for (final String key : keys) {
				final AgileScheduleInfo info= fScheduleInfo.get(key);
				if (info.parent==null)
					computeAccumulatedTime(info);
			}
			
			for (final String key : keys) {
				propagateDelta(deltaBuilder, oldInfos.get(key), fScheduleInfo.get(key));
			}
		}
	}
	
	/**
	 * Discards all state, lays everything out again, and reports every element of the new map
	 * against its old info; an element with no old info reports both values as changed from null.
	 * Elements found only in the old map get no delta.
	 */
	public void doFullReschedule(final IPlanModelDeltaBuilder deltaBuilder) {
		final TypedJSMap<IPlanElement, AgileScheduleInfo> oldInfos= fScheduleInfo;
		fScheduleInfo= new TypedJSMap<>();
		fTimelines= new JSMap<>();
		
		initializeScheduler();
		
		for (final String key : fScheduleInfo.keys()) {
			propagateDelta(deltaBuilder, oldInfos.get(key), fScheduleInfo.get(key));
		}
	}
	
	/**
	 * Returns the live map itself, so callers see later reschedules.
	 */
	protected TypedJSMap<IPlanElement, AgileScheduleInfo> getScheduleInfo() {
		return fScheduleInfo;
	}
	
	/**
	 * Clones the infos in the chosen half of the timeline plus every info that has children. Each
	 * clone is taken before accumulatedTime is cleared, so the old value survives for
	 * propagateDelta. The result is keyed like fScheduleInfo, so onChange can look up new infos by
	 * the same keys.
	 */
	private TypedJSMap<IPlanElement, AgileScheduleInfo> captureScheduleInfo(final Timeline timeline, final CaptureKind kind) {
		final TypedJSMap<IPlanElement, AgileScheduleInfo> result= new TypedJSMap<>();
		if (kind==CaptureKind.FULL || kind==CaptureKind.PAST) {
			for (final IPlanElement element : timeline.past) {
				result.put(element, cloneScheduleInfo(fScheduleInfo.get(element)));
			}
		}
		if (kind==CaptureKind.FULL || kind==CaptureKind.FUTURE) {
			for (final IPlanElement element : timeline.future) {
				result.put(element, cloneScheduleInfo(fScheduleInfo.get(element)));
			}
		}
		
		for (final String key : fScheduleInfo.keys()) {
			final AgileScheduleInfo info= fScheduleInfo.get(key);
			if (info.children.length>0) {
				result.put(info.element, cloneScheduleInfo(info));
				info.accumulatedTime= null;
			}
		}
		
		return result;
	}
	
	/**
	 * Depth-first: the node starts from the union of its own span and whatever accumulatedTime
	 * already holds, then each child is recomputed first and merged in; children without an info
	 * are skipped. Example: a parent with no own span and children spanning 0..10 and 20..30 ends
	 * with union(0..10, 20..30).
	 */
	private void computeAccumulatedTime(final AgileScheduleInfo info) {
		info.accumulatedTime= union(info.scheduledTime, info.accumulatedTime);
		if (info.children.length==0)
			return;
		
		for (final IPlanElement element : info.children) {
			final AgileScheduleInfo child= fScheduleInfo.get(element);
			if (child==null)
				continue;
			computeAccumulatedTime(child);
			info.accumulatedTime= union(info.accumulatedTime, child.accumulatedTime);
		}
	}
	
	/**
	 * With no old info, both attributes are emitted from null unconditionally. Otherwise an
	 * attribute is emitted only when the new value became null or is not eq to the old one.
	 */
	private void propagateDelta(final IPlanModelDeltaBuilder deltaBuilder, final AgileScheduleInfo oldInfo, final AgileScheduleInfo newInfo) {
		if (oldInfo==null) {
			deltaBuilder.changed(newInfo.element, IPlanItem.SCHEDULED_TIME, null, newInfo.scheduledTime);
			deltaBuilder.changed(newInfo.element, IPlanItem.ACCUMULATED_TIME, null, newInfo.accumulatedTime);
		} else {
			if ((newInfo.scheduledTime==null && oldInfo.scheduledTime!=null) || 
				(newInfo.scheduledTime!=null && !newInfo.scheduledTime.eq(oldInfo.scheduledTime))) {
				deltaBuilder.changed(newInfo.element, IPlanItem.SCHEDULED_TIME, oldInfo.scheduledTime, newInfo.scheduledTime);
			}
			if ((newInfo.accumulatedTime==null && oldInfo.accumulatedTime!=null) ||
				(newInfo.accumulatedTime!=null && !newInfo.accumulatedTime.eq(oldInfo.accumulatedTime))) {
				deltaBuilder.changed(newInfo.element, IPlanItem.ACCUMULATED_TIME, oldInfo.accumulatedTime, newInfo.accumulatedTime);
			}
		}
	}
	
	/**
	 * The scheduler interfaces are answered with this object itself; every other type is deferred
	 * to the superclass.
	 */
	@Override
	public <A> A getAdapter(final Class<A> interfaceType) {
		if (interfaceType==IScheduleInfoProvider.class)
			return Types.cast(this, interfaceType);
		if (interfaceType==IScheduleModifier.class)
			return Types.cast(this, interfaceType);
		if(interfaceType==IWorktimeProvider.class)
			return Types.cast(this, interfaceType);
		return super.getAdapter(interfaceType);
	}
	
	@Override
	public IPlanningAttributeIdentifier getLinkAttribute() {
		return IPlanItem.BLOCKS_WORKITEM;
	}

	/**
	 * Items with children are drawn as summary bars; leaves get null and use the default
	 * rendering.
	 */
	@Override
	public IScheduleRenderingHint getScheduleRenderingHint(final IPlanElement planElement) {
		final AgileScheduleInfo scheduleInfo= scheduleInfo(planElement);
		return scheduleInfo.children.length>0 ? RenderHint.SummaryItem : null;
	}

	/**
	 * Turns a requested calendar duration into a work-time duration: it measures the work time
	 * inside start..start+duration, then schedules that work time forward from the same start.
	 * When growing and the resulting end misses the requested end, one more unit of work time is
	 * added and the span is recomputed, so the returned duration and span both include that unit.
	 * Requires the element to have a scheduledTime.
	 */
	@Override
	public IScheduleModifier.DurationChangeInfo getDurationChangeInfo(final IPlanElement planElement, final IDuration duration, final boolean grow) {
		final AgileScheduleInfo scheduleInfo= scheduleInfo(planElement);
		final WorktimeScheduler scheduler= fWorkTimeScheduler.getValue(planElement);
		
		final IInstant currentStart= scheduleInfo.scheduledTime.getStart();
		final IInstant expectedEnd= currentStart.plus(duration);
		final ITimespan targetTimespan= new Timespan(currentStart, expectedEnd);
		
		final long actualWorkTime= scheduler.workTime(targetTimespan);
		IDuration actualDuration= new Duration(actualWorkTime);
		
		ITimespan actualTimespan= scheduler.schedule(currentStart, actualDuration, true);

		if (grow && !expectedEnd.eq(actualTimespan.getEnd())) {
			actualDuration= new Duration(actualWorkTime + 1);
			actualTimespan= scheduler.schedule(currentStart, new Duration(actualWorkTime + 1), true);
		}

		return new DurationChangeInfo(actualTimespan, actualDuration);
	}

	/**
	 * Previews where toSchedule would land if dropped at when, without changing the model; returns
	 * null for top-level or resolved items, and when there is no timeline or scheduler.
	 */
	@Override
	public ScheduleChangeInfo getScheduleChangeInfo(final IPlanElement toSchedule, final IInstant when) {
		if (isTopLevelItem(toSchedule) || isResolved(toSchedule))
			return null;
		
		final Timeline timeline= timeline(toSchedule);
		if (timeline==null)
			return null;
		
		final WorktimeScheduler scheduler= fWorkTimeScheduler.getValue(toSchedule);
		if (scheduler==null)
			return null;
		
		final int position= findPosition(timeline, when);
		
		final IInstant scheduleStart;
		// -1 means when lies before every future item, or the timeline has no future items, so the
		// preview starts at the model's reference time; a position past the end starts at the last
		// item's end.
		if (position<0)
			scheduleStart= (IInstant) fPlanModel.getAttributeValue(IPlanModel.REFERENCE_TIME);
		else if (position>=timeline.future.length)
			scheduleStart= scheduleInfo(timeline.future[timeline.future.length-1]).scheduledTime.getEnd();
		else {
			// Snap to the start or the end of the item at this position,
			// depending on which half of its timespan the timestamp falls into.
			final AgileScheduleInfo scheduleInfo= scheduleInfo(timeline.future[position]);
			
			final IInstant start= scheduleInfo.scheduledTime.getStart();
			final IInstant end= scheduleInfo.scheduledTime.getEnd();
			// Example: an item spanning 100..200 has mid 150, so when 120 snaps to 100 and when
			// 170 snaps to 200.
			final IInstant mid= Instant.time((start.getTime()+end.getTime())/2);
			scheduleStart= when.before(mid) ? start : end;
		}
		
		// The preview keeps the item's own effective duration and lets the worktime scheduler
		// place it forward from the snapped start.
		final ITimespan scheduled= scheduler.schedule(scheduleStart, effectiveDuration(toSchedule), true);
		return new ScheduleChangeInfo(scheduled);
	}
	
	/**
	 * Moves subject directly before or after target in the future order by assigning new sequence
	 * values. The subject is first spliced out of timeline.future in place, so insertion indices
	 * refer to the array without it.
	 */
	@Override
	public void doScheduleWithTarget(final IPlanElement subject, final IPlanElement target, final boolean after) {
		if (isTopLevelItem(subject) || isResolved(subject))
			return;
		
		final Timeline timeline= timeline(subject);
		if (timeline==null)
			return;
		
		final int insertionPoint= findPositionWithTarget(timeline, target, after);
		final IPlanElement[] elements= timeline.future;
		final int currentIndex= JSArrays.indexOf(elements, subject);
		JSArrays.splice(elements, currentIndex, 1);
		
		// Example: future A,S,B,C with target C and after false gives 3; removing S leaves A,B,C,
		// and because S stood at 1 the point becomes 2, right before C. Out-of-range points are
		// clamped to the ends of the shortened array.
		int actualInsertionPoint= insertionPoint;
		if (insertionPoint<0)
			actualInsertionPoint= 0;
		else if (insertionPoint>=elements.length) 
			actualInsertionPoint= elements.length;
		else if (currentIndex<actualInsertionPoint)
			actualInsertionPoint--;
		
		internalDoSchedule(subject, actualInsertionPoint, elements);
	}
	
	/**
	 * Like doScheduleWithTarget, but the position comes from a time: the subject goes before or
	 * after the item whose span contains when, depending on which half of that span when falls in.
	 */
	@Override
	public void doSchedule(final IPlanElement subject, final IInstant when) {
		if (isTopLevelItem(subject) || isResolved(subject))
			return;
		
		final Timeline timeline= timeline(subject);
		if (timeline==null)
			return;
		
		// findPosition runs on the array that still contains the subject; the splice below then
		// removes the subject in place.
		final int insertionPoint= findPosition(timeline, when);
		final IPlanElement[] elements= timeline.future;
		final int currentIndex= JSArrays.indexOf(elements, subject);
		JSArrays.splice(elements, currentIndex, 1);
		
		int actualInsertionPoint= insertionPoint;
		if (insertionPoint<0)
			actualInsertionPoint= 0;
		else if (insertionPoint>=elements.length) 
			actualInsertionPoint= elements.length;
		else {
			final AgileScheduleInfo scheduleInfo= scheduleInfo(elements[insertionPoint]);
			
			final IInstant start= scheduleInfo.scheduledTime.getStart();
			final IInstant end= scheduleInfo.scheduledTime.getEnd();
			// Accounts for the subject's removal when it stood before the insertion point.
			if (currentIndex<actualInsertionPoint)
				actualInsertionPoint--;
			
			IInstant mid= Instant.time((start.getTime()+end.getTime())/2);
			// For spans of length 0 or 1 the integer midpoint equals start; bumping it keeps a
			// time equal to start on the before side. Example: 100..101 gives mid 100, bumped to
			// 101, so when 100 inserts before the item.
			if (mid.eq(start))
				mid= Instant.time(mid.getTime()+1);
			
			// A time at or past the midpoint inserts after the item.
			if (!when.before(mid))
				actualInsertionPoint++;
		}
		
		internalDoSchedule(subject, actualInsertionPoint, elements);
	}
	
	/**
	 * Gives subject a sequence value that places it between elements[insertionPoint-1] and
	 * elements[insertionPoint], where elements no longer contains subject. All writes happen
	 * inside compoundChange calls on the plan model.
	 */
	private void internalDoSchedule(final IPlanElement subject, final int insertionPoint, final IPlanElement[] elements) {
		final JSArray<IPlanElement> toSchedule= new JSArray<>();
		
		SequenceValue predecessorValue= insertionPoint>0 ? sequenceValue(elements[insertionPoint-1]) : null;
		SequenceValue successorValue= insertionPoint<elements.length ? sequenceValue(elements[insertionPoint]) : null;
				
		// When the predecessor's value reports isNew, the nearest earlier element whose value is
		// not new anchors a chain: each element after it up to the insertion point, and then the
		// subject, gets the successor of the value before it. Example: values 5, new, new with
		// insertion point 3 give successor(5), then its successor, then one more for the subject.
		// With no anchor, nothing is written.
		if (predecessorValue!=null && predecessorValue.isNew()) {
			int hasValue= -1;
			for (int i=insertionPoint-1; i>=0; i--) {
				final IPlanElement element= elements[i];
				final SequenceValue v= sequenceValue(element); 
				if (v.isNew())
					continue;
				
				hasValue= i;
				break;
			}
			
			if (hasValue==-1)
				return;
			
			final int finalHasValue= hasValue;
			fPlanModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
				@Override
				public Void run(final IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
					SequenceValue v= sequenceValue(elements[finalHasValue]);
					for (int i=finalHasValue+1; i<insertionPoint; i++) {
						final SequenceValue newValue= SequenceValue.FACTORY.successor(v);
						elements[i].setAttributeValue(IPlanItem.SEQUENCE_VALUE, newValue);
						v= newValue;
					}
					subject.setAttributeValue(IPlanItem.SEQUENCE_VALUE, SequenceValue.FACTORY.successor(v));
					return null;
				}
			});
			return;
		}
		
		// Equal neighbours leave no room between them, so the runs of equal values on both sides
		// are collected around the subject and the whole run gets fresh values. Each loop stops at
		// the first element whose value differs and keeps that value as the outer bound.
		if (predecessorValue!=null && 
			successorValue!=null && 
			predecessorValue.compareTo(successorValue)==0) { // plan items have the same value, which implies we have to reset the values
			
			for (int i=insertionPoint-1; i>=0; i--) {
				final SequenceValue previousValue= predecessorValue;
				final IPlanElement predecessor= elements[i];
				
				predecessorValue= sequenceValue(predecessor);
				if (previousValue.compareTo(predecessorValue)!=0)
					break;
				
				toSchedule.unshift(predecessor);
			}
			
			// Keeps the subject between the collected predecessors and successors, matching the
			// array order.
			toSchedule.push(subject);
			
			for (int i=insertionPoint; i<elements.length; i++) {
				final SequenceValue previousValue= successorValue;
				final IPlanElement successor= elements[i];
				
				successorValue= sequenceValue(successor);
				if (previousValue.compareTo(successorValue)!=0)
					break;
				
				toSchedule.push(successor);
			}

			assert (predecessorValue==null || successorValue==null || predecessorValue.compareTo(successorValue)!=0);
		} else {
			toSchedule.push(subject);
		}
		
		// Copies for the anonymous class, which can only capture effectively final locals; both
		// values were reassigned above.
		final SequenceValue finalPredecessorValue= predecessorValue;
		final SequenceValue finalSuccessorValue= successorValue;
		
		fPlanModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
			@Override
			public Void run(final IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				doSetSequenceValues(toSchedule, finalPredecessorValue, finalSuccessorValue, 0, toSchedule.length-1);
				return null;
			}
		});
	}
	
	/**
	 * Three passes whose order matters. The first files elements into timelines and links each
	 * child into its parent's children; the second orders and schedules every real timeline; the
	 * third rolls spans up, which needs the complete parent links and the spans set by the first
	 * two.
	 */
	private void initializeScheduler() {
		final IPlanElement[] planElements= fPlanModel.getAllPlanElements();
		for (final IPlanElement planElement : planElements) {
			final Timeline timeline= timeline(planElement);
			if (timeline!=null) {
				if (isResolved(planElement))
					JSArrays.push(timeline.past, planElement);
				else
					JSArrays.push(timeline.future, planElement);
			}
			
			final AgileScheduleInfo scheduleInfo= scheduleInfo(planElement);
			final IPlanElement parent= parent(planElement);
			if (parent!=null) {
				scheduleInfo.parent= parent;
				final AgileScheduleInfo parentInfo= scheduleInfo(parent);
				JSArrays.push(parentInfo.children, planElement);
			}
		}
		
		// NULL_TIMELINE entries mark keys without a scheduler and hold nothing to lay out.
		for (final String timelineKey : fTimelines.keys()) {
			final Timeline timeline= (Timeline) fTimelines.get(timelineKey);
			if (NULL_TIMELINE==timeline)
				continue;
			updateFutureItems(timeline);
			updatePastItems(timeline);
		} 
		
		for (final IPlanElement planElement : planElements) {
			updateScheduleInfo(planElement);
		}
	}
	
	/**
	 * Only leaves start a rollup; a top-level leaf whose target iteration has both dates takes the
	 * iteration's span as its own. Parents are not handled here; their accumulatedTime grows as
	 * the leaves below them roll up.
	 */
	private void updateScheduleInfo(final IPlanElement planElement) {
		final AgileScheduleInfo scheduleInfo= scheduleInfo(planElement);
		if (scheduleInfo.children.length==0) {
			if (isTopLevelItem(planElement)) {
				final IIteration target= target(planElement);
				if (target!=null) {
					final IInstant startDate= target.getStartDate();
					final IInstant endDate= target.getEndDate();
					if (startDate!=null && endDate!=null) {
						scheduleInfo.scheduledTime= new Timespan(startDate, endDate);
						scheduleInfo.accumulatedTime= null;
					}
				}
			}
			rollupParents(scheduleInfo);
		}
	}
	
	/**
	 * Walks up the parent chain from a leaf: each level merges its own scheduledTime into
	 * accumulatedTime, then merges that into its parent's accumulatedTime. processedItems records
	 * visited identifiers, so a cyclic parent chain ends instead of looping. Example: a leaf at
	 * 10..20 under a parent with span 0..5 leaves the parent with the union of 0..5 and 10..20.
	 */
	private void rollupParents(AgileScheduleInfo scheduleInfo) {
		final JSSet processedItems= new JSSet();
		processedItems.add(scheduleInfo.element.getIdentifier());
		do {
			scheduleInfo.accumulatedTime= union(scheduleInfo.scheduledTime, scheduleInfo.accumulatedTime);
			
			AgileScheduleInfo rollupParent= null;
			if (scheduleInfo.parent!=null && 
				!processedItems.contains(scheduleInfo.parent.getIdentifier())) {
				
				processedItems.add(scheduleInfo.parent.getIdentifier());
				rollupParent= scheduleInfo(scheduleInfo.parent);
				rollupParent.accumulatedTime= union(rollupParent.accumulatedTime, scheduleInfo.accumulatedTime);
			}
			
			scheduleInfo= rollupParent;
		} while (scheduleInfo!=null);
	}
	
	/**
	 * Orders unresolved items by rank: the plan's ranking mode picks the new or the classic
	 * ranking value, and ranked items come before unranked ones. Equal or missing ranks fall back
	 * to ascending ID, so the order does not depend on input order. Scheduling must follow the
	 * sort because it chains items in array order.
	 */
	private void updateFutureItems(final Timeline timeline) {
		JSArrays.sort(timeline.future, new JSArrays.IComparator<IPlanElement>() {
			@Override
			public int compare(final IPlanElement left, final IPlanElement right) {
				int result= 0;
				final IPlanRecord planRecord= fPlanModel.getAdapter(IResolvedPlan.class).getPlanRecord();
				if (RankingMode.isExplicitRanking(planRecord.getRankingMode())) {
					final NewRankingAttribute.Value leftNewRankingValue= newRankingValue(left);
					final NewRankingAttribute.Value rightNewRankingValue= newRankingValue(right);
					
					if (leftNewRankingValue!=null && rightNewRankingValue!=null) {
						result= leftNewRankingValue.compareTo(rightNewRankingValue);
						if (result!=0)
							return result;
					} else if (leftNewRankingValue!=null || rightNewRankingValue!=null) {
						// Returns 1 when only right is ranked, which puts the ranked item first.
						return leftNewRankingValue==null ? 1 : -1;
					}
				} else {
					final RankingAttribute.Value leftRankingValue= rankingValue(left);
					final RankingAttribute.Value rightRankingValue= rankingValue(right);
					
					if (leftRankingValue!=null && rightRankingValue!=null) {
						result= leftRankingValue.compareTo(rightRankingValue);
						if (result!=0)
							return result;
					} else if (leftRankingValue!=null || rightRankingValue!=null) {
						return leftRankingValue==null ? 1 : -1;
					}
				}
				
				final int leftId= (int) left.getAttributeValue(IPlanItem.ID);
				final int rightId= (int) right.getAttributeValue(IPlanItem.ID);
				result= leftId - rightId;
			    return result;
			}
		});
		
		scheduleFutureItems(timeline);
	}
	
	/**
	 * Chains items forward: the first starts at the timeline's forward reference time and each
	 * following one starts where the previous ended. accumulatedTime is cleared so that a later
	 * rollup rebuilds it from the new span. timeline() stores a Timeline only after getScheduler
	 * returned a scheduler for its key.
	 */
	private void scheduleFutureItems(final Timeline timeline) {
		IInstant currentTime= getReferenceTime(timeline, true);
		final WorktimeScheduler scheduler= fWorkTimeScheduler.getScheduler(timeline.key);
		for (int i=0, futureCount= timeline.future.length; i<futureCount; i++) {
			final IPlanElement planElement= timeline.future[i];
			final ITimespan scheduled= scheduler.schedule(currentTime, effectiveDuration(planElement), true);
			final AgileScheduleInfo scheduleInfo= scheduleInfo(planElement);
			scheduleInfo.scheduledTime= scheduled;
			scheduleInfo.accumulatedTime= null;
			currentTime= scheduled.getEnd();
		}
 	}
	
	/**
	 * Orders resolved items by ascending resolution date. When both lack a date and both have
	 * sequence values, the sequence values decide; otherwise a dated item sorts before an undated
	 * one.
	 */
	private void updatePastItems(final Timeline timeline) {
		JSArrays.sort(timeline.past , new JSArrays.IComparator<IPlanElement>() {
			@Override
			public int compare(final IPlanElement left, final IPlanElement right) {
				final IInstant t1= resolutionDate(left);
				final IInstant t2= resolutionDate(right);
				
				if (t1!=null && t2!=null)
					return t1.compareTo(t2);
				
				if (t1==null && t2==null && sequenceValue(left)!=null && sequenceValue(right)!=null) {
					return sequenceValue(left).compareTo(sequenceValue(right));
				}
				
				// Example: left undated and right dated gives 1 - 0 = 1, so left sorts after
				// right; two undated items without sequence values tie at 0.
				return (t1==null ? 1 : 0) - (t2==null ? 1 : 0);
			}
		});
		
		schedulePastItems(timeline);
	}
	
	/**
	 * Lays resolved items out backward from the timeline's backward reference time, latest first,
	 * each ending where the later one started. An item's end is pulled back to its resolution date
	 * when that is earlier, and stretched out to it when the scheduled end falls short. Its start
	 * is moved up to the previous item's resolution date if it would begin before it. Example:
	 * reference end 100, last item resolved at 80 and placed at 50..80; if the item before it
	 * resolved at 60, the span becomes 60..80 and that item is laid out to end at 60.
	 */
	private void schedulePastItems(final Timeline timeline) {
		IInstant itemEndTime= getReferenceTime(timeline, false);
		final WorktimeScheduler scheduler= fWorkTimeScheduler.getScheduler(timeline.key);
		
		for (int i=timeline.past.length-1; i>=0; i--) {
			final IPlanElement planElement= timeline.past[i];
			
			final IInstant resolutionDate= resolutionDate(planElement);			
			if (resolutionDate!=null && resolutionDate.before(itemEndTime))
				itemEndTime= resolutionDate;
			
			ITimespan scheduled= scheduler.schedule(itemEndTime, effectiveDuration(planElement), false);
			if (resolutionDate!=null && scheduled.getEnd().before(resolutionDate))
				scheduled= new Timespan(scheduled.getStart(), resolutionDate);
			
			if (i>0) {
				final IPlanElement previousItem= timeline.past[i-1];
				final IInstant previousItemResolutionDate= resolutionDate(previousItem);
				if (previousItemResolutionDate!=null && scheduled.getStart().before(previousItemResolutionDate)) {
					scheduled= new Timespan(previousItemResolutionDate, scheduled.getEnd());
				}
			}
			
			final AgileScheduleInfo scheduleInfo= scheduleInfo(planElement);
			scheduleInfo.scheduledTime= scheduled;
			scheduleInfo.accumulatedTime= null;
			itemEndTime= scheduled.getStart();
		}
	}
	
	
	/**
	 * Get-or-create: every caller receives a registered info, so a lookup also adds the element to
	 * fScheduleInfo and thus to the keys that a full reschedule reports.
	 */
	private AgileScheduleInfo scheduleInfo(final IPlanElement planElement) {
		AgileScheduleInfo scheduleInfo= fScheduleInfo.get(planElement);
		if (scheduleInfo==null) {
			scheduleInfo= new AgileScheduleInfo(planElement, null, new IPlanElement[0]);
			fScheduleInfo.put(planElement, scheduleInfo);
		}
		return scheduleInfo;
	}
	
	/**
	 * For the current iteration, forward scheduling starts at the later of the iteration start and
	 * the model's reference time, and backward scheduling ends at the earlier of the iteration end
	 * and that reference time. Other iterations use their own start or end, falling back to the
	 * reference time when the date is missing. Example: a current iteration starting at 50 with
	 * reference time 70 starts future work at 70.
	 */
	private IInstant getReferenceTime(final Timeline timeline, final boolean forward) {
		final IInstant current= (IInstant) fPlanModel.getAttributeValue(IPlanModel.REFERENCE_TIME);
		final IIteration iteration= timeline.key.getIteration();
		if (iteration.isCurrent()) {
			if (forward) {
				final IInstant startDate= iteration.getStartDate();
				return (startDate!=null && !startDate.before(current)) ? startDate : current;
			} else {
				final IInstant endDate= iteration.getEndDate();
				return (endDate!=null && !endDate.after(current)) ? endDate : current;
			}
		} else {
			if (forward) {
				final IInstant startDate= iteration.getStartDate();
				return startDate!=null ? startDate : current;
			} else {
				final IInstant endDate= iteration.getEndDate();
				return endDate!=null ? endDate : current;
			}
		}
	}
	
	/**
	 * Yields a timeline only for an execution item whose owner is assigned and a member of its
	 * team member area, and which has a target iteration; otherwise null. For a new key an empty
	 * Timeline is created if the worktime scheduler has a scheduler for it; if not, NULL_TIMELINE
	 * is cached and null returned.
	 */
	private Timeline timeline(final IPlanElement planElement) {
		if (!isExecutionItem(planElement))
			return null;
		
		final IContributor owner= owner(planElement);
		if (owner==null || owner.isUnassignedContributor())
			return null;
		
		final IProcessArea processArea= (IProcessArea) planElement.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
		if (processArea==null || !processArea.isMember(owner.getHandle()))
			return null;
		
		final IIteration iteration= (IIteration) planElement.getAttributeValue(IPlanItem.TARGET);
		if (iteration==null)
			return null;

		// A fresh key is built on each call; only its string form identifies the timeline in the
		// map.
		final SchedulerKey key= new SchedulerKey(processArea, iteration, owner);
		
		Timeline timeline= fTimelines.get(key.getTimelineKey());
		if (timeline==NULL_TIMELINE)
			return null;
		if (timeline!=null)
			return timeline;
		
		final WorktimeScheduler scheduler= fWorkTimeScheduler.getScheduler(key);
		if (scheduler==null) {
			fTimelines.put(key.getTimelineKey(), NULL_TIMELINE);
			return null;
		}
		
		timeline= new Timeline();
		timeline.future= JSArrays.<IPlanElement>create();
		timeline.past= JSArrays.<IPlanElement>create();
		timeline.key= key;
		
		fTimelines.put(key.getTimelineKey(), timeline);
		return timeline;
	}
	
	/**
	 * Elements without an item type count as neither execution items nor top-level items.
	 */
	private boolean isExecutionItem(final IPlanElement planElement) {
		final IWorkItemType type= (IWorkItemType) planElement.getAttributeValue(IPlanItem.ITEM_TYPE);
		return type==null ? false : !type.isTopLevel();
	}
	
	private boolean isTopLevelItem(final IPlanElement planElement) {
		final IWorkItemType type= (IWorkItemType) planElement.getAttributeValue(IPlanItem.ITEM_TYPE);
		return type==null ? false : type.isTopLevel();
	}
	
	/**
	 * Binary search over the future items by scheduled span, relying on their time order as
	 * scheduleFutureItems lays them out. Returns the index whose span contains when, -1 when when
	 * lies before every item or there are none, and future.length when it lies after all. Example:
	 * spans 0..10, 10..20, 20..30 with when 25 return 2, and with when 35 return 3.
	 */
	private int findPosition(final Timeline timeline, final IInstant when) {
		int low= 0;
		int high= timeline.future.length-1;
		
		while (low<=high) {
			final int mid= (low + high) >> 1;
			final IPlanElement value= timeline.future[mid];
			final ITimespan scheduledTime= scheduleInfo(value).scheduledTime;
			if (scheduledTime.contains(when))
				return mid;
			
			if (scheduledTime.getStart().after(when))
				high= mid - 1;
			else {
				assert scheduledTime.getEnd().eq(when) || scheduledTime.getEnd().before(when); 
				low = mid + 1;
			}
		}
		
		assert (high==-1 || high== timeline.future.length-1);
		return high==-1 ? -1 : timeline.future.length;
	}
	
	/**
	 * Linear search by identifier; returns the target's index, or the index after it when after is
	 * set. A target not in the timeline yields the end when after is set, and -1 otherwise.
	 */
	private int findPositionWithTarget(final Timeline timeline, final IPlanElement target, final boolean after) {
		for (int i=0; i<timeline.future.length; i++) {
			final IPlanElement element= timeline.future[i];
			if (target.getIdentifier().equals(element.getIdentifier()))
				return after ? i+1 : i;
		}
		return after ? timeline.future.length : -1;
	}
	
	/**
	 * Assigns values by bisection: the middle item gets a value derived from the outer bounds,
	 * then each half recurses with that middle value as its inner bound, so every item is ordered
	 * between its neighbours. A bound is usable when it is non-null and not isNew. With both
	 * bounds usable the value lies between them; with only one, it is that bound's predecessor or
	 * successor; otherwise it is INITIAL. Example: three items between P and S get M =
	 * between(P,S) in the middle, then between(P,M) and between(M,S). Requires toSchedule to be
	 * non-empty.
	 */
	private void doSetSequenceValues(final JSArray<IPlanElement> toSchedule, 
									 final SequenceValue predecessorValue, final SequenceValue successorValue,
									 final int lowIndex, final int highIndex) {
		
		final int midIndex= (lowIndex+highIndex) >> 1;
		final IPlanElement midItem= toSchedule.get(midIndex);
		
		SequenceValue midValue= SequenceValue.INITIAL;
		
		if (predecessorValue!=null && 
			!predecessorValue.isNew() && 
			successorValue!=null && 
			!successorValue.isNew()) {
			
			midValue= SequenceValue.FACTORY.between(predecessorValue, successorValue);
			
		} else if (predecessorValue==null && 
				   successorValue!=null && 
				   !successorValue.isNew()) {
			
			midValue= SequenceValue.FACTORY.predecessor(successorValue);
			
		} else if (predecessorValue!=null && 
				   !predecessorValue.isNew() && 
				   successorValue==null) {
			
			midValue= SequenceValue.FACTORY.successor(predecessorValue);
			
		}
		
		midItem.setAttributeValue(IPlanItem.SEQUENCE_VALUE, midValue);
		
		if (lowIndex<midIndex)
			doSetSequenceValues(toSchedule, predecessorValue, midValue, lowIndex, midIndex-1);
		
		if (midIndex<highIndex)
			doSetSequenceValues(toSchedule, midValue, successorValue, midIndex+1, highIndex);
	}
	
}
