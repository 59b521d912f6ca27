package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.client.testing.IItemSequenceManagerTestingAccessor;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.apt.internal.common.BookedTimeType;
import com.ibm.team.apt.internal.common.IBookedTime;
import com.ibm.team.apt.internal.common.IWorkHoursDefinition;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.WorktimeScheduler;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.WorkingCopyRunnable;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.SequenceValue;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manages the scheduling of plan items into a sequence.
 * <p>
 * Thread Safety - This class performs state updates in a thread-safe manner. Scheduling requests and other mutating
 * operations on the manager may be performed on any thread.
 * 
 */
public abstract class ItemSequenceManager {

	private static final Set<BookedTimeType> OUTOFOFFICE = Collections.singleton(BookedTimeType.OUT_OF_OFFICE);

	private ResolvedPlan fPlan;

	/* TODO a good place for IndexedSet */
	private List<PlanItem> fResolvedItems = new ArrayList<PlanItem>();
	private List<PlanItem> fScheduledItems = new ArrayList<PlanItem>();
	private Set<PlanItem> fInboxItems = new HashSet<PlanItem>();

	private ItemSet<IIteration> fPlannedIterations;
	/**
	 * Cache items, and their planned times. Items do not implement any meaningful equals, so ensure identity based.
	 */
	private Map<PlanItem, Timespan> fSchedulingCache = new HashMap<PlanItem, Timespan>();

	private final ReadWriteLock fManagerLock = new ReentrantReadWriteLock();
	protected final Lock fReadLock = fManagerLock.readLock();
	protected final Lock fWriteLock = fManagerLock.writeLock();

	private WorktimeScheduler fWorktimeScheduler;
	
	/** Workforce readiness factor, expressed as a double. For example 80% is expressed as 0.8 */
	private double fWorkAssignment;

	/**
	 * Orders by sequence value only. Several items may share a value, and doScheduleSpecific
	 * resolves such runs.
	 */
	private Comparator<PlanItem> fUnresolvedSequenceComparator = new Comparator<PlanItem>() {
		@Override
		public int compare(PlanItem o1, PlanItem o2) {
			return o1.getSequenceValue().compareTo(o2.getSequenceValue());
		}
	};

	/**
	 * Create a new item sequence manager for the specified plan. Does not populate the items and absences in the
	 * sequence; {@link #initialize(IWorkLocationDefinition, int, IWorkResourceDetails[], IProgressMonitor)} must be
	 * called to do that.
	 * @param plan
	 *            the plan this manager is operating on.
	 */
	public ItemSequenceManager(ResolvedPlan plan) {
		fPlan = plan;
		fPlannedIterations = plan.getPlannedIterations();
	}

	/**
	 * Initialize the manager, and perform the initial scheduling. This method should be called immediately after
	 * creation of the sequence manger, and before any other operations are performed on it.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void initialize(final IWorkLocationDefinition workLocation, final int workAssignment,
			final IWorkResourceDetails[] assignments, final IProgressMonitor monitor) throws TeamRepositoryException {
		Assert.isNotNull(workLocation);

		runWriteLocked(null, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				// monitor must not be null.
				monitor.beginTask("", 1);
				try {

					// populate the work resource availability
					updateWorkTime(workLocation, workAssignment, assignments);

					for (final PlanItem planItem : fetchPlanItems()) {
						if (isItemIncluded(planItem)) {
							if (planItem.isResolved()) {
								fResolvedItems.add(planItem);
							} else if (!planItem.getSequenceValue().isNew()) {
								fScheduledItems.add(planItem);
							} else {
								fInboxItems.add(planItem);
							}
						}
					}

					// The sort must run before the caches are built. Chaining, findAt and the
					// binary insert all assume sequence order.
					Collections.sort(fScheduledItems, fUnresolvedSequenceComparator);
					updateSchedulingCache(null);
					updateResolvedCache();
				} finally {
					monitor.done();
				}
				return null;
			}
		});
	}

	private static Collection<OutOfOfficeItem> filterAbsences(Collection<OutOfOfficeItem> absences, Timespan span) {
		Collection<OutOfOfficeItem> result = new ArrayList<OutOfOfficeItem>(absences.size());
		for (OutOfOfficeItem item : absences) {
			// An absence is kept when its start or its end falls within span.
			if (span.contains(item.getEnd()) || span.contains(item.getStart())) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Dispose of this manager. Once disposed, the sequence manager no longer responds to changes, and references to
	 * model elements are released.
	 */
	public void dispose() {
		fWriteLock.lock();
		try {
			// A null fPlan is the disposed flag read by isDisposed. Every locked method returns
			// early once it is set.
			fPlan = null;
			fResolvedItems = null;
			fScheduledItems = null;
			fSchedulingCache = null;
			fWorktimeScheduler = null;
		} finally {
			fWriteLock.unlock();
		}
	}

	public abstract IContributorHandle getOwner();

	/**
	 * Get the work hour scheduler associated with this manager.
	 */
	public IWorkHoursDefinition getWorkHourDefinition() {
		return fWorktimeScheduler;
	}

	/** Get the date at which planned work will start on the associated plan. */
	public Date getWorkStart() {
		fReadLock.lock();
		try {
			// Only out-of-office time is skipped when finding the start.
			return isDisposed() ? null : fWorktimeScheduler.calculateWorkStart(fPlan.getReferenceTime(),
					OUTOFOFFICE);
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Calculates and returns the total work time in this plan, beginning as of the specified {@code startDate} and
	 * ending at the specified {@code endDate}. Absences are excluded.
	 * 
	 * @param startDate
	 *            the time to begin the calculations.
	 * @param endDate
	 *            the time to end the calculations.
	 * @return 0 if {@code startDate} or {@code endDate} are {@code null}, or if {@code endDate} is before
	 *         {@code startDate}.
	 */
	public long calculateWorkTime(Date startDate, Date endDate) {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return 0;
			}
			// A reversed or open range counts as no work time instead of being passed to the
			// scheduler.
			if (startDate == null || endDate == null || endDate.before(startDate)) {
				return 0;
			}

			return fWorktimeScheduler.calculateWorkingTime(new Timespan(startDate, endDate));
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Calculate the remaining work to be performed in this plan, optionally considering a target iteration and factor
	 * in the work assignment ratio. Absences are excluded. The remaining work time ends no later than the end of the
	 * specified target iteration, or the end of the plan if no such iteration is given.
	 * 
	 * @param targetIteration
	 *            a target iteration to consider, should it be part of the plan; otherwise {@code null} to indicate that
	 *            no target iteration is to be considered.
	 * @param considerAssignment
	 *            if <code>true</code>, then the remaining work time will factor in the work assignment ratio.
	 * @return a time duration value indicating the remaining work time on the plan.
	 */
	public long calculateRemainingWorkTime(IIteration targetIteration, boolean considerAssignment) {
		Date endDate = null;
		// A target outside the planned iterations, or one with no end date, falls back to the plan
		// end.
		if (targetIteration != null && fPlannedIterations.contains(targetIteration)) {
			endDate = targetIteration.getEndDate();
		}
		if (endDate == null) {
			endDate = fPlan.getEndDate();
		}
		long result = calculateRemainingWorkTime(endDate);
		if (considerAssignment) {
			// The product is truncated toward zero. For example, 36,000,000 ms at 0.8 gives
			// 28,800,000.
			result = (long) (result * fWorkAssignment);
		}
		return result;
	}

	/**
	 * Calculate the remaining work time. The remaining work time begins at the later of the plan start and the
	 * reference time, and ends at {@code endDate}.
	 * 
	 * @param endDate
	 *            the last day to be included in the remaining work time; if <code>null</code>, 0 is returned.
	 * @return a time duration value indicating the remaining work time on the plan, exclusive of any absences.
	 */
	public long calculateRemainingWorkTime(Date endDate) {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return 0;
			}
			Date startDate = fPlan.getStartDate();
			Date referenceTime = fPlan.getReferenceTime();
			// The count starts at the later of the plan start and the reference time. It returns 0
			// when endDate is null or falls before that start.
			if (startDate == null || startDate.before(referenceTime)) {
				startDate = referenceTime;
			}

			if (endDate == null || endDate.before(startDate)) {
				return 0;
			}
			return fWorktimeScheduler.calculateWorkingTime(new Timespan(startDate, endDate));
		} finally {
			fReadLock.unlock();
		}
	}

	/** Execute some code with a read lock held on the manager. */
	public void executeLocked(Runnable code) {
		fReadLock.lock();
		try {
			code.run();
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Get the absences (OutOfOfficeItems) included in the planning period.
	 */
	public Collection<IScheduleItem> getAbsences() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return Collections.emptySet();
			}
			Collection<IBookedTime> bookedTimes = fWorktimeScheduler.getBookedTime(Arrays
					.asList(new BookedTimeType[] { BookedTimeType.OUT_OF_OFFICE }));
			List<IScheduleItem> result = new ArrayList<IScheduleItem>(bookedTimes.size());
			for (IBookedTime bookedTime : bookedTimes) {
				result.add(getScheduledItem(bookedTime));
			}
			return result;
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Gets the current item.
	 * <p>
	 * The current item is a {@link ScheduledItem ScheduledItem}, an {@link OutOfOfficeItem OutOfOfficeItem} or
	 * <code>null</code>. If the next working day has booked time, the booked schedule item covering it is the current
	 * item; otherwise the top item in the schedule is the current item; else the first unresolved booked schedule item.
	 * 
	 */
	public IScheduleItem getCurrentItem() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return null;
			}
			Date nextWorkDay = fWorktimeScheduler.calculateWorkStart(fPlan.getReferenceTime(),
					Collections.EMPTY_SET);

			// With an empty type set no booked time is skipped. A result that differs from the
			// one-argument call therefore means booked time occupies the next work day.
			if (!nextWorkDay.equals(fWorktimeScheduler.calculateWorkStart(fPlan.getReferenceTime()))) {
				// the next work day is occupied by booked time
				for (IBookedTime bookedTime : fWorktimeScheduler.getBookedTime()) {
					// The booked slice covers nextWorkDay when start <= nextWorkDay < end.
					if (Dates.compareTo(bookedTime.getStart(), nextWorkDay) <= 0
							&& Dates.compareTo(bookedTime.getEnd(), nextWorkDay) > 0) {
						// found a time slice covering the nextWorkDay
						IScheduleItem scheduledItem = getScheduledItem(bookedTime);
						if (scheduledItem != null) {
							return scheduledItem;
						}
					}
				}
			} else {
				if (!fScheduledItems.isEmpty()) {
					return fScheduledItems.get(0);
				}

				// default to an OutOfOfficeItem
				for (IBookedTime bookedTime : fWorktimeScheduler.getBookedTime()) {
					IScheduleItem scheduledItem = getScheduledItem(bookedTime);
					// Falls back to the first unresolved booked item in scheduler order.
					if (scheduledItem != null && !scheduledItem.isResolved()) {
						return scheduledItem;
					}
				}
			}
			return null;
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Gets an unmodifiable view of the plan items in this plan: resolved items first, followed by scheduled items.
	 */
	public List<IScheduleItem> getScheduleItems() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return Collections.emptyList();
			}
			List<IScheduleItem> allItems = new ArrayList<IScheduleItem>(fResolvedItems.size() + fScheduledItems.size());
			allItems.addAll(fResolvedItems);
			allItems.addAll(fScheduledItems);
			return Collections.unmodifiableList(allItems);
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Get the number of unscheduled items.
	 */
	public int getInboxItemCount() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return 0;
			}
			return fInboxItems.size();
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Get an unmodifiable view of the unscheduled (not resolved) plan items. No restriction is placed on the order of
	 * the items in the returned Collection.
	 */
	public Collection<PlanItem> getInboxItems() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return Collections.emptySet();
			}
			// The view is backed by the live set. Callers iterating it outside executeLocked see
			// later changes made under the write lock.
			return Collections.unmodifiableCollection(fInboxItems);
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Get the number of resolved items.
	 */
	public int getResolvedItemCount() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return 0;
			}
			return fResolvedItems.size();
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Get an unmodifiable view of the resolved (finished) plan items. The items are ordered chronologically by
	 * resolution date (resolution order), with the most recently resolved item first.
	 */
	public List<PlanItem> getResolvedItems() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return Collections.emptyList();
			}
			List<PlanItem> resolvedItems = new ArrayList<PlanItem>(fResolvedItems);
			// The list is sorted ascending with undated items last, so after reversing, undated
			// items come first.
			Collections.reverse(resolvedItems); // earliest resolved last
			return Collections.unmodifiableList(resolvedItems);
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Get an unmodifiable view of the scheduled (not resolved) items on this plan. The items are ordered in according to
	 * the current sequence value; items with earlier sequence values are closer the beginning of the list. The position
	 * in the list determines the position in the actual sequence.
	 */
	public List<PlanItem> getScheduledItems() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return Collections.emptyList();
			}
			// This is a live view of the list, unlike getScheduleItems, which copies.
			return Collections.unmodifiableList(fScheduledItems);
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Get the number of scheduled items.
	 */
	public int getScheduledItemCount() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return 0;
			}
			return fScheduledItems.size();
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Get the index of this item in the overall (resolved - scheduled) sequence. Items in the resolved part of the
	 * sequence are chronologically sorted in reverse order by resolution time (most recently resolved item at index
	 * -1). Items in the scheduled part of the sequence begin at position 0, with the most imminent item first.
	 * 
	 * @param item
	 *            the item to find. It must be resolved, or in this plan.
	 * @return the position in the overall sequence of this item, with -1 representing the most recently resolved item.
	 * @throws NoSuchElementException
	 *             if this item is not a resolved or scheduled item of this plan.
	 */
	public int getIndexOf(PlanItem item) {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				throw new NoSuchElementException();
			}

			boolean resolved = item.isResolved();
			List<PlanItem> list = resolved ? fResolvedItems : fScheduledItems;
			int result = list.indexOf(item);
			if (result == -1) { // not found
				throw new NoSuchElementException();
			}
			// Maps resolved list positions to negative indices. List index 0 becomes -1 and index
			// 2 becomes -3. getAt reverses this with -index - 1.
			return resolved ? -result - 1 : result;
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Locate the item in the sequence at the specified chronological index. The overall sequence includes
	 * {@link #getResolvedItems resolved} and {@link #getScheduledItems scheduled} items. It also includes
	 * {@link #getInboxItems unscheduled} items, but these do not have a position in the overall sequence.
	 * 
	 * @param chronologicalIndex
	 *            the chronological index of the plan item. See {@link #getIndexOf(PlanItem)} for details.
	 * @return the plan item at the specified position, or <code>null</code> if the manager is disposed.
	 * @see #getIndexOf
	 */
	public PlanItem getAt(int chronologicalIndex) {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return null;
			}

			if (chronologicalIndex >= 0) {
				return fScheduledItems.get(chronologicalIndex);
			}
			// This is the inverse of the mapping in getIndexOf: -1 reads list index 0. An index
			// out of range on either side throws from List.get.
			return fResolvedItems.get(-chronologicalIndex - 1);
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Locate the item whose scheduled time range contains the specified date. There may be more than one such item; if
	 * more than one item is in the sequence, then the result is one of the matching items indeterminately.
	 * 
	 * @return the located item, or <code>null</code> if there is no item at that date.
	 */
	public PlanItem findAt(Date when) {

		fReadLock.lock();
		try {
			if (isDisposed()) {
				return null;
			}

			// check for trivial case
			if (fScheduledItems.size() > 0) {
				PlanItem firstItem = fScheduledItems.get(0);

				// A date before the first item's start yields the first item, and a date after the
				// last item's end yields the last. This holds even though neither span contains
				// the date.
				if (fSchedulingCache.get(firstItem).getStart().after(when)) {
					return firstItem;
				}
				PlanItem lastItem = fScheduledItems.get(fScheduledItems.size() - 1);
				if (fSchedulingCache.get(lastItem).getEnd().before(when)) {
					return lastItem;
				}
			}

			// perform a binary search to find the element
			int low = 0;
			int high = fScheduledItems.size() - 1;
			while (low <= high) {
				int mid = (low + high) >> 1;
				PlanItem value = fScheduledItems.get(mid);
				Timespan scheduledTime = fSchedulingCache.get(value);
				if (scheduledTime.contains(when)) {
					return value;
				} else if (scheduledTime.getStart().after(when)) {
					// look below
					high = mid - 1;
					continue;
				} else {
					Assert.isTrue(scheduledTime.getEnd().equals(when) || scheduledTime.getEnd().before(when));
					low = mid + 1;
				}
			}
			return null;
		} finally {
			fReadLock.unlock();
		}
	}

	/**
	 * Unschedule a plan item: this will preserve the sequence value of all remaining items in the sequence, move the
	 * item to the inbox and set its sequence value appropriately.
	 * 
	 * @param setAccepted
	 *            if <code>true</code>, the item gets a sequence value following the last scheduled item; otherwise it
	 *            gets the new sequence value.
	 */
	public void unschedule(final PlanItem item, final boolean setAccepted) {
		runWriteLocked(item, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				if (!isDisposed()) {
					if (!getOwner().sameItemId(item.getOwner())) {
						return null;
					}

					Assert.isLegal(getPlan() == item.getPlan());

					doUnschedule(item, setAccepted, true);
				}
				return null;
			}
		});
	}

	/**
	 * Schedule a plan item, placing it before the items ending after its due date, or at the end of the sequence.
	 */
	public void schedule(final PlanItem item) {
		runWriteLocked(item, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				if (!isDisposed()) {
					if (!getOwner().sameItemId(item.getOwner())) {
						return null;
					}
					Assert.isLegal(getPlan() == item.getPlan());
					if (!isItemIncluded(item)) {
						return null;
					}

					return doSchedule(item, true);
				}
				return null;
			}
		});
	}

	/**
	 * Give the item a sequence value such that is ranked after 'before' and before 'after' in the sequence.
	 * <p>
	 * If both 'before' and 'after' are specified, 'before' must rank before (lower than) 'after' in the sequence. If
	 * 'before' is <code>null</code> then item ranks before 'after'. If 'after' is <code>null</code>, then item ranks
	 * after 'before'. If both are <code>null</code>, then item ranks at the beginning of the sequence.
	 * 
	 * @param item
	 *            the item to schedule.
	 * @param before
	 *            the item after which the scheduled item is to be placed. Must be a part of this plan, or
	 *            <code>null</code> if 'after' is specified.
	 * @param after
	 *            the item before which the scheduled <code>item</code> is placed.
	 */
	public void schedule(final PlanItem item, final PlanItem before, final PlanItem after) {
		runWriteLocked(item, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				if (!isDisposed()) {
					if (!getOwner().sameItemId(item.getOwner())) {
						return null;
					}

					Assert.isLegal(getPlan() == item.getPlan());
					// before and after must differ from each other, so they cannot both be null.
					Assert.isLegal(item != before && item != after && before != after);
					if (!isItemIncluded(item)) {
						return null;
					}

					return doScheduleSpecific(item, before, after, true);
				}
				return null;
			}
		});
	}

	/**
	 * Schedule an item such that it occurs at a specific time, by finding the appropriate position in the sequence. The
	 * item is possibly moved before or after an adjacent item.
	 * 
	 * @param item
	 *            the item to schedule
	 * @param when
	 *            the date at which the item is to be scheduled. Must not be before the reference time. The item is not
	 *            inserted <i>at</i> this time, but rather the appropriate place in the sequence at which that date lies.
	 */
	public void schedule(final PlanItem item, final Date when) {
		runWriteLocked(item, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				if (!isDisposed()) {
					if (!getOwner().sameItemId(item.getOwner())) {
						return null;
					}
					Assert.isLegal(getPlan() == item.getPlan());
					Assert.isLegal(!when.before(fPlan.getReferenceTime()));
					if (!isItemIncluded(item)) {
						return null;
					}

					// The item is removed first so that findAt cannot return the item being moved.
					// findAt takes the read lock, which a thread holding the write lock of a
					// ReentrantReadWriteLock may acquire.
					removeOldScheduling(item);

					PlanItem candidate = findAt(when);
					PlanItem before = null;
					PlanItem after = null;
					if (candidate == null && fScheduledItems.size() > 0) {
						// we will add to the end
						before = fScheduledItems.get(fScheduledItems.size() - 1);
					} else if (candidate != null) {
						// add on the nearer side of the candidate
						Timespan timespan = fSchedulingCache.get(candidate);
						// The item goes on the nearer side of the candidate. For a candidate
						// spanning 9:00 to 17:00 and a date of 10:00, 1h < 7h, so the item is
						// placed before the candidate.
						if ((when.getTime() - timespan.getStart().getTime()) < (timespan.getEnd().getTime() - when
								.getTime())) {
							after = candidate;
						} else {
							before = candidate;
						}
					}
					if (after == null && before == null) {
						return doSchedule(item, true);
					}
					return doScheduleSpecific(item, before, after, true);
				}
				return null;
			}
		});
	}

	protected void updateReferenceTime() {
		runWriteLocked(null, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				if (!isDisposed()) {
					updateSchedulingCache(null);
					updateResolvedCache();
				}

				return null;
			}
		});
	}

	/**
	 * Keeps the GMT calendar day of date and replaces its time of day.
	 */
	private Date setHoursInGMT(Date date, int hours, int minutes, int seconds, int millisecs) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, seconds);
		cal.set(Calendar.MILLISECOND, millisecs);

		return new Date(cal.getTimeInMillis());
	}

	/**
	 * Update the cached work time. This will update the scheduling based on new considerations of available worktime.
	 * 
	 * @param assignments
	 *            the default resource estimates
	 */
	protected void updateWorkTime(final IWorkLocationDefinition workLocation, final int workAssignment,
			final IWorkResourceDetails[] assignments) {
		Assert.isNotNull(workLocation);

		runWriteLocked(null, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				if (!isDisposed()) {
					fWorktimeScheduler = new WorktimeScheduler(workLocation, assignments);
					// Dividing by 100.0 keeps the fraction. An int division would turn 80 into 0
					// instead of 0.8.
					fWorkAssignment = workAssignment / 100.0;

					Timespan plannedTimespan = fPlan.getPlannedTimespan();
					if (plannedTimespan != null) {
						if (plannedTimespan.getEnd() != null) {
							// Re-create the timespan to be GMT'ed
							// First work out the GMT end of date
							Date endDate = setHoursInGMT(plannedTimespan.getEnd(), 23, 59, 59, 0);
							Date startDate = setHoursInGMT(plannedTimespan.getStart(), 0, 0, 0, 0);

							plannedTimespan = new Timespan(startDate, endDate);
						}

						//use start and end dates of the timespan
						for (OutOfOfficeItem absence : filterAbsences(fetchAbsences(), plannedTimespan)) {
							fWorktimeScheduler.addBookedTime(absence);
						}
					}
					updateResolvedCache();
					updateSchedulingCache(null);
				}
				return null;
			}
		});
	}

	/**
	 * Get the scheduled time for a schedule item. For OutOfOfficeItems, this is the same as the range in which the
	 * absence occurs.
	 * 
	 * @return the time. If the item is resolved, this is the range occupied by the work on the item; otherwise it is
	 *         the time when work is planned to occur.
	 */
	protected Timespan getScheduledTime(IScheduleItem item) {
		if (item instanceof PlanItem) {
			PlanItem planItem = (PlanItem) item;
			// Inclusion is checked before the lock is taken. An excluded item has no span.
			if (!isItemIncluded(planItem)) {
				return null;
			}

			fReadLock.lock();
			try {
				return isDisposed() ? null : fSchedulingCache.get(planItem);
			} finally {
				fReadLock.unlock();
			}
		} else if (item instanceof OutOfOfficeItem) {
			OutOfOfficeItem outOfOfficeItem = (OutOfOfficeItem) item;
			// An absence's span is its own start and end. Any other item type is rejected.
			return new Timespan(outOfOfficeItem.getStart(), outOfOfficeItem.getEnd());
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Called when a new item has been added to the plan.
	 */
	protected void itemAdded(final PlanItem item) {
		if (!isItemIncluded(item)) {
			return;
		}
		runWriteLocked(item, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				if (!isDisposed()) {
					// The item may already be listed, so it is removed before being re-added to
					// the right list.
					removeOldScheduling(item); // just in case
					if (item.isResolved()) {
						fResolvedItems.add(item);
						updateResolvedCache();
					} else {
						doAddToScheduling(item);
						updateSchedulingCache(item);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Called when an item is removed from the plan (due to change of owner or target).
	 */
	protected void itemRemoved(final PlanItem item) {
		runWriteLocked(item, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				if (!isDisposed()) {
					removeOldScheduling(item);
				}
				return null;
			}
		});
	}

	protected void processWorkItemChangeEvent(final PlanItem planItem, final WorkItemChangeEvent event) {
		runWriteLocked(planItem, new ModificationRequestRunnable() {
			@Override
			public List<Runnable> run() {
				if (!isDisposed()) {
					ChangeDetails targetChange = (ChangeDetails) event.getAttributeChangeDetails(IWorkItem.TARGET_PROPERTY,
							ChangeDetails.class);
					if (targetChange != null) {
						boolean isOldTargetIncluded = isTargetIncluded((IIterationHandle) targetChange.getOldValue());
						boolean isNewTargetIncluded = isTargetIncluded((IIterationHandle) targetChange.getNewValue());
						// Moving the target into or out of the planned iterations is handled
						// entirely by itemAdded or itemRemoved. No further processing of this
						// event happens.
						if (isOldTargetIncluded && !isNewTargetIncluded) {
							itemRemoved(planItem);
							return null;
						} else if (!isOldTargetIncluded && isNewTargetIncluded) {
							itemAdded(planItem);
							return null;
						}
					}

					if (!isItemIncluded(planItem)) {
						return null;
					}

					boolean schedulingChanged = false;
					PlanItem firstItemToRefresh = planItem;

					Assert.isLegal(planItem.getWorkItemHandle().sameItemId(event.getWorkItem()));

					IWorkItem workItem = event.getWorkItem();
					if (event.affects(IWorkItem.STATE_PROPERTY)) {
						IWorkflowInfo wfInfo = WorkflowUtilities.findCachedWorkflowInfo(workItem);
						if (wfInfo != null) {
							ChangeDetails stateChange = (ChangeDetails) event.getAttributeChangeDetails(IWorkItem.STATE_PROPERTY);
							Identifier<IState> oldState = WorkItems.createState((String)stateChange.getOldValue());
							Identifier<IState> newState = WorkItems.createState((String)stateChange.getNewValue());
							// state group ids as used by IWorkflowInfo.stateGroupContains
							if (oldState == null) {
								// With no old state, the scheduling is recomputed without moving
								// the item between lists.
								schedulingChanged = true;
							} else if (changedToState(wfInfo, 5, oldState, newState)) {
								fResolvedItems.remove(planItem);
								doUnschedule(planItem, /* setAccepted */false, true);
								schedulingChanged = true;
							} else if (changedToState(wfInfo, 4, oldState, newState)) {
								schedulingChanged = true;
							} else if (changedToState(wfInfo, 2, oldState, newState)) {
								removeOldScheduling(planItem);
								fResolvedItems.add(planItem);
								schedulingChanged = true;
							}
						}
					}
					if (event.affects(WorkItem.DURATION_PROPERTY) || event.affects(WorkItem.CORRECTED_ESTIMATE_PROPERTY) ||
						event.affects(WorkItem.TIME_SPENT_PROPERTY)|| event.affects(IWorkItem.DUE_DATE_PROPERTY)) {
						schedulingChanged = true;
					}

					if (event.affects(WorkItem.START_DATE_PROPERTY)) {
						schedulingChanged = true;
						//recalculate scheduling cache for specific item
						removeOldScheduling(planItem);
						doAddToScheduling(planItem);
						// A start date change forces a full refresh. Null means
						// updateSchedulingCache starts at index 0.
						firstItemToRefresh = null;
					}

					if (event.affects(WorkItem.SEQUENCE_VALUE_PROPERTY)) {
						int oldIndex = fScheduledItems.indexOf(planItem);
						if (oldIndex != -1) {
							fScheduledItems.remove(planItem);
							schedulingChanged = true;
						}
						if (fInboxItems.remove(planItem)) {
							Assert.isTrue(oldIndex == -1);
							schedulingChanged = true;
						}
						int insertionIndex = doAddToScheduling(planItem);
						schedulingChanged |= insertionIndex != -1;

						// Moving later, or into the inbox, leaves every item before oldIndex
						// unchanged. Refreshing therefore starts from whatever item now sits at
						// oldIndex. For example, a move from 2 to 5 refreshes from the new index
						// 2. If oldIndex is past the end, the value is null and everything is
						// refreshed.
						if (firstItemToRefresh != null && oldIndex != -1 && (insertionIndex == -1 || oldIndex < insertionIndex)) {
							// We need to update all values after the smaller of the old index, and the value it got inserted at.
							// No point refreshing everything after oldIndex since that's where the item has come from.
							firstItemToRefresh = oldIndex < fScheduledItems.size() ? fScheduledItems.get(oldIndex) : null;
						}
					}

					if (schedulingChanged) {
						updateSchedulingCache(firstItemToRefresh);
						updateResolvedCache();
					}
				}
				return null;
			}
		});
	}

	/**
	 * Return the last sequence value for scheduled items. The last item in the list of scheduled items owns this value.
	 * If no items are scheduled, then {@link SequenceValue#INITIAL} is returned.
	 */
	protected SequenceValue getLastSequenceValue() {
		fReadLock.lock();
		try {
			if (isDisposed()) {
				return SequenceValue.INITIAL;
			} else if (fScheduledItems.isEmpty()) {
				// With nothing scheduled, INITIAL is the base for the successor computed in
				// doUnschedule.
				return SequenceValue.INITIAL;
			} else {
				return fScheduledItems.get(fScheduledItems.size() - 1).getSequenceValue();
			}
		} finally {
			fReadLock.unlock();
		}
	}

	// Subclasses must implement these methods to provide data and update scheduling
	protected abstract Collection<PlanItem> fetchPlanItems();

	protected abstract Collection<OutOfOfficeItem> fetchAbsences();

	protected ResolvedPlan getPlan() {
		return fPlan;
	}

	private IScheduleItem getScheduledItem(IBookedTime bookedTime) {
		if (bookedTime instanceof IScheduleItem) {
			return (IScheduleItem) bookedTime;
		}
		return null;
	}

	/**
	 * Remove an item from the scheduling, move it to the inbox and reschedule the remaining items. Observers are
	 * notified of changed scheduling caches as appropriate.
	 * <p>
	 * A write lock is held during this method.
	 */
	private void doUnschedule(PlanItem subject, boolean setAccepted, boolean saveSequenceValue) {
		SequenceValue sequenceValue = SequenceValue.NEW;
		if (setAccepted) {
			// The successor is taken from the last scheduled value before the subject is removed.
			// If the subject is itself last, it gets the successor of its own value.
			sequenceValue = SequenceValue.FACTORY.successor(getLastSequenceValue());
		}
		// The list update depends on inclusion, but the new value is always written.
		if (isItemIncluded(subject)) {
			// take item off the list of scheduled items
			removeOldScheduling(subject);
			// add to Inbox
			fInboxItems.add(subject);
		}
		// set the new value
		subject.setSequenceValue(sequenceValue, saveSequenceValue);
		// A full refresh also sets the subject's cached span to null, now that it is in the inbox.
		updateSchedulingCache(null);
	}

	/**
	 * Insert an item in the schedule. Observers are notified of changed scheduling caches as appropriate. The changes
	 * to the work item sequence values are returned as {@link Runnable}s to be executed later.
	 * <p>
	 * If the adjacent sequence values allow a new sequence value in between, then this is written to the item.
	 * Otherwise all related items in the sequence (with equal sequence values) are collected and rescheduled. There is
	 * a write lock held during this method.
	 * <p>
	 * The scheduling is based on the <code>planItem</code> due date, if it has one.
	 * 
	 * @param planItem
	 *            the item to schedule
	 */
	private List<Runnable> doSchedule(PlanItem planItem, boolean saveSequenceValue) {
		removeOldScheduling(planItem); // it may be part of the scheduling still..

		PlanItem before = null;
		PlanItem after = null;

		int searchPos = fScheduledItems.size();
		if (planItem.getDueDate() != null) {
			// Walks backwards past items whose cached span ends after the due date. For example,
			// with items ending Mon, Wed and Fri and a due date of Thu, the item lands between Wed
			// and Fri. Without a due date it goes to the end.
			while (searchPos > 0) {
				PlanItem prev = fScheduledItems.get(searchPos - 1);
				Timespan scheduledTime = fSchedulingCache.get(prev);
				if (scheduledTime.getEnd().after(planItem.getDueDate())) {
					// previous item ends after the due date, move before it
					searchPos--;
				} else {
					break;
				}
			}
		}

		if (searchPos > 0) {
			before = fScheduledItems.get(searchPos - 1);
		}

		if (searchPos < fScheduledItems.size()) {
			after = fScheduledItems.get(searchPos);
		}

		return doScheduleSpecific(planItem, before, after, saveSequenceValue);
	}

	List<Runnable> doScheduleSpecific(PlanItem subject, PlanItem predecessor, PlanItem successor, boolean saveSequenceValue) {
		removeOldScheduling(subject); // just in case

		Assert.isLegal(predecessor == null || predecessor.getPlan() == subject.getPlan());
		Assert.isLegal(successor == null || successor.getPlan() == subject.getPlan());

		// resolve null parameters
		if (successor != null && predecessor == null) {
			// Fills in a missing neighbour from the list. A successor at index 0, or not in the
			// list, leaves predecessor null. A predecessor that is last, or not in the list,
			// leaves successor null.
			int successorIndex = fScheduledItems.indexOf(successor);

			if (successorIndex > 0) {
				predecessor = fScheduledItems.get(successorIndex - 1);
			}
		} else if (predecessor != null && successor == null) {
			int predecessorIndex = fScheduledItems.indexOf(predecessor);
			if (predecessorIndex != -1 && predecessorIndex < fScheduledItems.size() - 1) {
				successor = fScheduledItems.get(predecessorIndex + 1);
			}
		}

		List<PlanItem> toSchedule = null; // predecessors and all related successors

		SequenceValue predecessorValue = predecessor != null ? predecessor.getSequenceValue() : null;
		SequenceValue successorValue = successor != null ? successor.getSequenceValue() : null;

		// Equal neighbour values leave no room for a value between them. So the whole run of
		// equal-valued items on both sides is collected, together with the subject, and the run is
		// given fresh values.
		if (predecessorValue != null && successorValue != null && predecessorValue.compareTo(successorValue) == 0) {
			toSchedule = new ArrayList<PlanItem>();
			// The loop starts at the predecessor itself, so the first pass always adds it. When it
			// stops on a differing value, predecessor and predecessorValue hold the nearest lower
			// item, which becomes the lower bound.
			for (int i = fScheduledItems.indexOf(predecessor); i >= 0; i--) {
				SequenceValue previousValue = predecessorValue;
				predecessor = fScheduledItems.get(i);
				predecessorValue = predecessor.getSequenceValue();
				if (previousValue.compareTo(predecessorValue) != 0) {
					break;
				}
				toSchedule.add(predecessor);
			}
			Collections.reverse(toSchedule);
			// the subject gets scheduled
			toSchedule.add(subject);
			// The loop mirrors the one above in the upward direction. The i >= 0 check covers
			// indexOf returning -1 for a successor that is not in the list.
			for (int i = fScheduledItems.indexOf(successor); i >= 0 && i < fScheduledItems.size(); i++) {
				SequenceValue previousValue = successorValue;
				successor = fScheduledItems.get(i);
				successorValue = successor.getSequenceValue();
				if (previousValue.compareTo(successorValue) != 0) {
					break;
				}
				toSchedule.add(successor);
			}
			// After the two loops, the bounds of the reassigned run must differ whenever both are
			// present.
			Assert.isTrue(predecessorValue == null || successorValue == null || predecessorValue.compareTo(successorValue) != 0);
		} else {
			toSchedule = Collections.singletonList(subject);
		}

		// Every collected item is taken out before the values are reassigned. The insertion index
		// below is therefore measured in the shortened list.
		for (PlanItem planItem : toSchedule) {
			// remove from scheduling collections
			removeOldScheduling(planItem);
		}

		final List<Runnable> modificationRequests = new ArrayList<Runnable>();
		doSetSequenceValues(toSchedule, predecessorValue, successorValue, 0, toSchedule.size() - 1, saveSequenceValue, modificationRequests);

		// add to scheduling collections
		int insertAfter = predecessorValue != null ? fScheduledItems.indexOf(predecessor) + 1 : 0;
		fScheduledItems.addAll(insertAfter, toSchedule);

		// Rechaining starts at the first reassigned item, since earlier items keep their
		// positions.
		updateSchedulingCache(toSchedule.get(0));

		return modificationRequests;
	}

	private void doSetSequenceValues(final List<PlanItem> toSchedule, final SequenceValue predecessorValue, final SequenceValue successorValue, int lowIndex,
			int highIndex, final boolean saveSequenceValue, List<Runnable> modificationRequests) {
		// Assigns values by bisection: the middle item gets a value between the two bounds, then
		// each half recurses with the middle value as its new bound. With three items, index 1
		// gets between(pred, succ), index 0 gets between(pred, mid) and index 2 gets between(mid,
		// succ). If a bound is NEW, or both bounds are null, the item gets INITIAL.
		int midIndex = (lowIndex + highIndex) >> 1;
		final PlanItem midItem = toSchedule.get(midIndex);
		SequenceValue midValue = SequenceValue.INITIAL;

		if (predecessorValue != null && !predecessorValue.isNew() && successorValue != null && !successorValue.isNew()) {
			midValue = SequenceValue.FACTORY.between(predecessorValue, successorValue);
		} else if (predecessorValue == null && successorValue != null && !successorValue.isNew()) {
			midValue = SequenceValue.FACTORY.predecessor(successorValue);
		} else if (predecessorValue != null && !predecessorValue.isNew() && successorValue == null) {
			midValue = SequenceValue.FACTORY.successor(predecessorValue);
		}
		final SequenceValue finalMidValue = midValue;
		modificationRequests.add(new Runnable() {
			// Deferred: setting the sequence value may trigger callbacks into the manager,
			// so it is not done while the caller holds the write lock.
			@Override
			@SuppressWarnings("synthetic-access")
			public void run() {
				midItem.setSequenceValue(finalMidValue, saveSequenceValue);
			}
		});

		if (lowIndex < midIndex) {
			doSetSequenceValues(toSchedule, predecessorValue, midValue, lowIndex, midIndex - 1, saveSequenceValue, modificationRequests);
		}
		if (midIndex < highIndex) {
			doSetSequenceValues(toSchedule, midValue, successorValue, midIndex + 1, highIndex, saveSequenceValue, modificationRequests);
		}
	}

	/**
	 * Update the schedule cache. Starting at the given item, schedule items one after the other, each starting at the
	 * end of its predecessor. If <code>firstItem</code> is <code>null</code>, then all scheduled items are updated. Any
	 * changed scheduling is reported to the plan's delta builder.
	 * @param firstItem the first item that needs to be processed.
	 *
	 * <p>
	 * This method assumes an enclosing write lock.
	 */
	private void updateSchedulingCache(PlanItem firstItem) {
		PlanDeltaBuilder builder = fPlan.connectDeltaBuilder();
		try {
			// attempt to schedule starting from first
			int i = firstItem != null ? fScheduledItems.indexOf(firstItem) : 0;
			if (i == -1) {
				// something went wrong, we can't find this item to schedule it.
				i = 0;
			}
			// A predecessor without a cached span makes the chain start at the reference time.
			Timespan predecessor = i > 0 ? fSchedulingCache.get(fScheduledItems.get(i - 1)) : null;
			// The first item starts at the later of the reference time and the plan start.
			Date nextStart = predecessor != null ? predecessor.getEnd() : getSchedulingReferenceTime();

			while (i < fScheduledItems.size()) {
				PlanItem planItem = fScheduledItems.get(i);
				Timespan newValue = fWorktimeScheduler.calculateTimeSpan(nextStart, planItem.getDuration()
						.getDuration(), /* forwards */true);
				Timespan oldValue = fSchedulingCache.put(planItem, newValue);
				if (oldValue == null || !oldValue.equals(newValue)) {
					builder.changed(planItem, PlanItem.SCHEDULED_TIME, oldValue, newValue);
				}
				nextStart = newValue.getEnd();
				i++;
			}

			// eliminate old scheduling information for items in the inbox
			for (final PlanItem planItem : fInboxItems) {
				// Inbox items stay in the map with a null span rather than being removed. Only an
				// actual change is reported.
				Timespan oldValue = fSchedulingCache.put(planItem, null);
				if (oldValue != null) {
					builder.changed(planItem, PlanItem.SCHEDULED_TIME, oldValue, null);
				}
			}
		} finally {
			fPlan.disconnectDeltaBuilder();
		}
	}

	private void updateResolvedCache() {
		PlanDeltaBuilder builder = fPlan.connectDeltaBuilder();
		try {
			Collections.sort(fResolvedItems, new Comparator<PlanItem>() {
				@Override
				public int compare(PlanItem o1, PlanItem o2) {
					Date t1 = o1.getResolutionDate();
					Date t2 = o2.getResolutionDate();
					if (t1 != null && t2 != null) {
						return Dates.compareTo(t1, t2);
					} else if (t1 == null && t2 == null) {
						return o1.getSequenceValue().compareTo(o2.getSequenceValue());
					}
					// Runs only when exactly one date is null. The item without a resolution date
					// sorts after the dated one: t1 null gives 1 - 0 = 1.
					return (t1 == null ? 1 : 0) - (t2 == null ? 1 : 0);
				}
			});
			Date thisItemEndTime = fPlan.getReferenceTime();
			// Walks from the end of the ascending list, so undated items are handled first and
			// anchored at the reference time. Each span is computed backwards from its end time.
			for (int i = fResolvedItems.size() - 1; i >= 0; i--) {
				PlanItem planItem = fResolvedItems.get(i);

				Date resolutionDate = planItem.getResolutionDate();
				if (resolutionDate != null) {
					// An item without a resolution date keeps the end time carried over from the
					// item processed just before it.
					thisItemEndTime = resolutionDate;
				}

				// defaults
				Timespan newValue = fWorktimeScheduler.calculateTimeSpan(thisItemEndTime, planItem
						.getDuration()
						.getDuration(), /* forwards */false);

				if (i > 0) {
					PlanItem previousItem = fResolvedItems.get(i - 1);
					Date previousItemResolutionDate = previousItem.getResolutionDate();
					// Clamps the start to the previous item's resolution date, so a backwards span
					// never reaches before that earlier resolution.
					if (previousItemResolutionDate != null && newValue.getStart().before(previousItemResolutionDate)) {
						newValue = new Timespan(previousItemResolutionDate, thisItemEndTime);
					}
				}
				Assert.isNotNull(newValue);

				Timespan oldValue = fSchedulingCache.put(planItem, newValue);
				if (oldValue == null || !oldValue.equals(newValue)) {
					builder.changed(planItem, PlanItem.SCHEDULED_TIME, oldValue, newValue);
				}
				thisItemEndTime = newValue.getEnd();
			}
		} finally {
			fPlan.disconnectDeltaBuilder();
		}
	}

	private void removeOldScheduling(PlanItem planItem) {
		PlanDeltaBuilder builder = fPlan.connectDeltaBuilder();
		try {
			// remove from scheduled
			int scheduledIndex = fScheduledItems.indexOf(planItem);
			if (scheduledIndex != -1) {
				Assert.isTrue(!fInboxItems.contains(planItem));
				fScheduledItems.remove(planItem);
				Timespan oldValue = fSchedulingCache.remove(planItem);
				if (oldValue != null) {
					builder.changed(planItem, PlanItem.SCHEDULED_TIME, oldValue, null);
				}
				// The items after the removed one move up and must be rechained from that
				// position. Removing the last item needs no refresh.
				if (scheduledIndex < fScheduledItems.size()) {
					// must reschedule from the position where the item was removed
					updateSchedulingCache(fScheduledItems.get(scheduledIndex));
				}
			} else {
				// An item not in the scheduled list is dropped from the inbox. This is a no-op if
				// it is in neither.
				fInboxItems.remove(planItem);
			}
		} finally {
			fPlan.disconnectDeltaBuilder();
		}
	}

	/**
	 * Add an item to the scheduling
	 * @return index the index at which the item was inserted, or -1 if the item is part of the inbox.
	 */
	private int doAddToScheduling(PlanItem planItem) {
		int result = -1; // inbox item, no scheduling index
		// A NEW sequence value means unscheduled, so the item goes to the inbox and -1 is
		// returned.
		if (!planItem.getSequenceValue().isNew()) {
			// binarySearch returns -(insertion point) - 1 when the value is absent, so -3 becomes
			// 2. Among equal sequence values, the chosen position is not defined.
			result = Collections.binarySearch(fScheduledItems, planItem, fUnresolvedSequenceComparator);
			if (result < 0) {
				result = -result - 1;
			}

			result = Math.min(fScheduledItems.size(), result);
			fScheduledItems.add(result, planItem);
		} else {
			fInboxItems.add(planItem);
		}

		return result;
	}

	private Date getSchedulingReferenceTime() {
		Date now = fPlan.getReferenceTime();
		if (fPlan.getStartDate() != null && now.before(fPlan.getStartDate())) {
			now = fPlan.getStartDate();
		}
		return now;
	}

	private boolean changedToState(IWorkflowInfo info, int stateGroups, Identifier<IState> oldState, Identifier<IState> newState) {
		if (!info.stateGroupContains(stateGroups, oldState) && info.stateGroupContains(stateGroups, newState)) {
			return true;
		}
		return false;
	}

	/**
	 * An item belongs to the plan only while its target is one of the planned iterations. A null
	 * target never belongs.
	 */
	private boolean isItemIncluded(PlanItem item) {
		return isTargetIncluded(item.getTarget());
	}

	private boolean isTargetIncluded(IIterationHandle target) {
		if (target == null || !fPlannedIterations.contains(target)) {
			return false;
		}
		return true;
	}

	private boolean isDisposed() {
		if (fPlan == null) {
			return true;
		}
		return false;
	}

	/**
	 * @param code code run under the write lock; the {@link Runnable}s it returns are executed afterwards, when the
	 * working copy finishes.
	 */
	private void runWriteLocked(PlanItem planItem, final ModificationRequestRunnable code) {
		final IWorkItemHandle workItemHandle = planItem != null ? planItem.getWorkItemHandle() : null;
		if (workItemHandle != null) {
			final WorkItemWorkingCopyImpl workItemWorkingCopy = (WorkItemWorkingCopyImpl) planItem.getWorkItemWorkingCopy(false);
			workItemWorkingCopy.run(fWriteLock, new WorkingCopyRunnable<Void>() {

				IWorkItemWorkingCopyManager workingCopyManager = null;
				boolean gotDeltaBuilder = false;
				boolean gotCompoundChange = false;
				ResolvedPlan plan = null;
				private List<Runnable> fModificationRequests;

				@Override
				public Void run() {
					if (!ItemSequenceManager.this.isDisposed()) {
						plan = fPlan;
						plan.connectDeltaBuilder();
						gotDeltaBuilder = true;
						workingCopyManager = fPlan.getWorkingCopyManager(true);
						workingCopyManager.beginCompoundWorkItemChange(workItemHandle);
						gotCompoundChange = true;
						fModificationRequests = code.run();
					}
					return null;
				}

				// Runs the collected sequence value changes first, then ends the compound change,
				// then disconnects the delta builder. Each step is nested in finally, so it still
				// runs if an earlier one throws.
				public void runFinally() {
					try {
						if (fModificationRequests != null) {
							// Run the collected modification requests, then end the compound change
							// and disconnect the delta builder.
							for (Runnable modificationRequest : fModificationRequests) {
								modificationRequest.run();
							}
						}
					} finally {
						try {
							if (gotCompoundChange) {
								workingCopyManager.endCompoundWorkItemChange(workItemHandle);
							}
						} finally {
							if (gotDeltaBuilder) {
								plan.disconnectDeltaBuilder();
							}
						}
					}
				}
			});
		} else {
			boolean gotDeltaBuilder = false;
			ResolvedPlan plan = null;
			// Only callers passing a null item reach here. They all return null, so ignoring the
			// result of code.run() drops no requests. The write lock is reentrant, so a nested
			// call such as updateWorkTime from initialize can lock again.
			fWriteLock.lock();
			try {
				if (!isDisposed()) {
					plan = fPlan;
					plan.connectDeltaBuilder();
					gotDeltaBuilder = true;
					code.run();
				}
			} finally {
				fWriteLock.unlock();
				// Disconnecting happens after the unlock, pairing the connect made inside the
				// lock.
				if (gotDeltaBuilder) {
					plan.disconnectDeltaBuilder();
				}
			}
		}
	}

	public IItemSequenceManagerTestingAccessor getTestingAccessor() {
		return new IItemSequenceManagerTestingAccessor() {
			@Override
			public WorktimeScheduler getWorktimeScheduler() {
				return fWorktimeScheduler;
			}
		};
	}

	private interface ModificationRequestRunnable {
		List<Runnable> run();
	}
}
