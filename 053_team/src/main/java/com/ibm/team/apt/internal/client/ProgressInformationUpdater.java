/*
 * Keeps a plan's progress counters in step with edits to its plan items, then tells registered
 * listeners. The constructor attaches an element listener to the iteration plan, or waits for the
 * plan to resolve and attaches it then. Each change event's delta tree is walked by the visitor,
 * which adds or subtracts counts and durations in the ProgressInformation object, and listeners
 * are notified afterwards, all under one lock.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.ProgressInformation;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;

public class ProgressInformationUpdater {

	//
	// Fields
	//

	private IPlanElementDeltaVisitor fPlanDeltaVisitor= new IPlanElementDeltaVisitor() {
		// Maps each plan item delta onto counter adjustments; elements that are not plan items are
		// skipped, and every path returns true.
		@Override
        @SuppressWarnings("synthetic-access")
		public boolean visit(IPlanElementDelta delta) {
			PlanElement element= delta.getPlanElement();
			if (!(element instanceof PlanItem))
				return true;
			PlanItem item= (PlanItem) element;

			// A draft-flag change in the same delta suppresses the state-transition accounting
			// below, though duration changes are still applied.
			boolean wasDraftItem= delta.getAttributeDelta(PlanItem.DRAFT_ITEM) != null;

			IPlanAttributeDelta auxiliaryDelta= delta.getAttributeDelta(PlanItem.AUXILIARY_ITEM);
			// An auxiliary-flag change counts as the item entering or leaving the counted set;
			// when one is present, the added, removed and changed branches below are not applied.
			if (auxiliaryDelta != null) {
				if (!((Boolean) auxiliaryDelta.getNewValue()).booleanValue()) {
					if (item.countAsOpen()) {
						fProgressInformation.deltaOpenCount(1);
						fProgressInformation.deltaWorkHoursLeft(item.getDuration().getDuration());
						if (item.getDuration().isSpecified())
							fProgressInformation.deltaEstimateCount(1);
					} else if (item.isResolved()) {
						fProgressInformation.deltaCloseCount(1);
						fProgressInformation.deltaWorkHoursDone(item.getDuration().getDuration());
					}
				} else {
					if (item.isOpen() || item.isInProgress()) {
						fProgressInformation.deltaOpenCount(-1);
						fProgressInformation.deltaWorkHoursLeft(-item.getDuration().getDuration());
						if (item.getDuration().isSpecified())
							fProgressInformation.deltaEstimateCount(-1);
					} else if (item.isResolved()) {
						fProgressInformation.deltaCloseCount(-1);
						fProgressInformation.deltaWorkHoursDone(-item.getDuration().getDuration());
					}
				}
			} else if (delta.isAdded() && !delta.isMoveChange()) {
				// Moves are skipped here, so relocating an item leaves the totals unchanged.
				if (item.countAsOpen()) {
					fProgressInformation.deltaOpenCount(1);
					fProgressInformation.deltaWorkHoursLeft(item.getDuration().getDuration());
					if (item.getDuration().isSpecified())
						fProgressInformation.deltaEstimateCount(1);
				} else if (item.countAsResolved()) {
					fProgressInformation.deltaCloseCount(1);
					fProgressInformation.deltaWorkHoursDone(item.getDuration().getDuration());
				}
			} else if (delta.isRemoved() && !delta.isMoveChange()) {
				if (item.countAsOpen()) {
					fProgressInformation.deltaOpenCount(-1);
					fProgressInformation.deltaWorkHoursLeft(-item.getDuration().getDuration());
					if (item.getDuration().isSpecified())
						fProgressInformation.deltaEstimateCount(-1);
				} else if (item.countAsResolved()) {
					fProgressInformation.deltaCloseCount(-1);
					fProgressInformation.deltaWorkHoursDone(-item.getDuration().getDuration());
				}
			} else if (delta.isChanged()) {
				IPlanAttributeDelta attributeDelta= delta.getAttributeDelta(PlanItem.STATE);
				if (attributeDelta != null && !wasDraftItem) {
					IWorkflowInfo workflowInfo= item.getWorkflowInfo();
					// State groups come from the item's workflow; groups 1 and 4 are treated as
					// open and group 2 as resolved, and a change between two groups of the same
					// kind changes nothing.
					int oldStateGroup= workflowInfo.getStateGroup((Identifier) attributeDelta.getOldValue());
					int newStateGroup= workflowInfo.getStateGroup((Identifier) attributeDelta.getNewValue());

					// Changing the open/closed state (groups 1 and 4 count as open)...
					if ((oldStateGroup == 1 || oldStateGroup == 4) ^
							(newStateGroup == 1 || newStateGroup == 4)) {
						// Example: moving from group 2 to group 1 adds one open item and its
						// duration to work hours left, and the second test below removes one
						// closed item and its duration from work hours done.
						if (newStateGroup == 1 || newStateGroup == 4) {
							fProgressInformation.deltaOpenCount(1);
							fProgressInformation.deltaWorkHoursLeft(item.getDuration().getDuration());
							if (item.getDuration().isSpecified())
								fProgressInformation.deltaEstimateCount(1);
						} else {
							fProgressInformation.deltaOpenCount(-1);
							fProgressInformation.deltaWorkHoursLeft(-item.getDuration().getDuration());
						}
					}

					// Changing the resolved state (group 2)...
					if ((oldStateGroup == 2) ^ (newStateGroup == 2)) {
						if (newStateGroup == 2) {
							fProgressInformation.deltaCloseCount(1);
							fProgressInformation.deltaWorkHoursDone(item.getDuration().getDuration());
							if (item.getDuration().isSpecified())
								fProgressInformation.deltaEstimateCount(-1);
						} else {
							fProgressInformation.deltaCloseCount(-1);
							fProgressInformation.deltaWorkHoursDone(-item.getDuration().getDuration());
						}
					}
				}

				// Changing the duration
				attributeDelta= delta.getAttributeDelta(PlanItem.DURATION);
				if (attributeDelta != null) {
					PlanDuration oldDuration= (PlanDuration) attributeDelta.getOldValue();
					PlanDuration newDuration= (PlanDuration) attributeDelta.getNewValue();

					// Example for an open item: old duration 4 and new 6 gives work hours left -4
					// then +6, net +2; the estimate count moves only when exactly one of the two
					// durations is specified, up when the new one is.
					if (item.countAsOpen()) {
						fProgressInformation.deltaWorkHoursLeft(-oldDuration.getDuration());
						fProgressInformation.deltaWorkHoursLeft(newDuration.getDuration());
						if (((newDuration.isSpecified() ? 0 : 1) ^ (oldDuration.isSpecified() ? 0 : 1)) != 0) {
							if (!newDuration.isSpecified())
								fProgressInformation.deltaEstimateCount(-1);
							else
								fProgressInformation.deltaEstimateCount(1);
						}
					} else if (item.countAsResolved()) {
						fProgressInformation.deltaWorkHoursDone(-oldDuration.getDuration());
						fProgressInformation.deltaWorkHoursDone(newDuration.getDuration());
					}
				}
			}

			return true;
		}
	};

	/**
	 * Static, so every updater instance shares this one lock: delta processing, notification and
	 * progress replacement are serialized across all of them.
	 */
	private static final Object mutex = new Object();

	private IPlanElementListener fPlanElementListener= new IPlanElementListener() {
		@Override
        public void planElementChanged(IPlanElementChangeEvent event) {
			handlePlanItemChange(event);
		}
	};

	/**
	 * Used only when the plan is not yet resolved at construction; on resolution it attaches the
	 * element listener to the resolved plan.
	 */
	private IterationPlanDataListener fPlanDataListener= new IterationPlanDataListener() {

		@Override
        public void iterationPlanResolved(ResolvedIterationPlan plan) {
			plan.addListener(fPlanElementListener);
		}

	};

	private ListenerList fListener= new ListenerList(ListenerList.IDENTITY);

	private ProgressInformation fProgressInformation;

	private IterationPlanData fIterationPlanData;

	//
	// Methods
	//

	public ProgressInformationUpdater(IterationPlanData data) {
		super();
		Assert.isNotNull(data);
		this.fProgressInformation= data.getProgress();
		this.fIterationPlanData= data;
		if (data.getIterationPlan() != null)
			data.getIterationPlan().addListener(fPlanElementListener);
		else
			data.addListener(fPlanDataListener);
	}

	protected void handlePlanItemChange(IPlanElementChangeEvent event) {
		synchronized (mutex) {
			// Notification happens inside the lock, after the whole delta tree has been applied.
			event.getDelta().accept(fPlanDeltaVisitor);

			fireProgressInformationChanged();
		}
	}

	public void setProgressInformation(ProgressInformation progressInformation) {
		synchronized (mutex) {
			this.fProgressInformation= progressInformation;
		}
	}

	public void dispose() {
		// Both listeners are removed because the constructor may have taken either path; the
		// fields are then nulled.
		fIterationPlanData.removeListener(fPlanDataListener);
		if (fIterationPlanData.getIterationPlan() != null)
			fIterationPlanData.getIterationPlan().removeListener(fPlanElementListener);
		fPlanElementListener= null;
		fIterationPlanData= null;
		fProgressInformation= null;
	}

	public IterationPlanData getIterationPlanData() {
		return fIterationPlanData;
	}

	public void addProgressInformationListener(IProgressInformationListener listener) {
		fListener.add(listener);
	}

	public void removeProgressInformationListener(IProgressInformationListener listener) {
		fListener.remove(listener);
	}

	protected void fireProgressInformationChanged() {
		for (Object listener : fListener.getListeners()) {
			((IProgressInformationListener) listener).progressInformationChanged(fProgressInformation);
		}
	}

	public interface IProgressInformationListener {
		public void progressInformationChanged(ProgressInformation progressInformation);
	}
}
