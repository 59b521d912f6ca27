/*
 * Applies time spent and estimate edits to a work item according to the estimate mode of a process
 * area. The factory builds an instance from a cached mode, or fetches the mode from the server. In
 * TimeRemaining mode the entered value is remaining time and is converted to time spent against
 * the current estimate. When remaining time exceeds the estimate, TIME_REMAINING_EXCEEDS_ESTIMATE
 * is returned instead of OK_STATUS. Each edit runs inside a compound work item change that is
 * ended in a finally block.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DurationSupport {
	public static class DurationSupportFactory {
		private DurationSupportFactory() {
			// private constructor
		}
		
		/**
		 * Uses the cached mode when present and only otherwise fetches it with the monitor.
		 */
		public DurationSupport getInstance(IProcessAreaHandle owner, IProgressMonitor monitor) throws TeamRepositoryException {
			IterationPlanClient client= (IterationPlanClient)PlanningClientPlugin.getIterationPlanClient(owner);
			DurationSupport durationSupport= getInstance(owner);
			if (durationSupport != null)
				return durationSupport;
			EstimateMode estimateMode= client.fetchEstimationMode(owner, monitor);
			return new DurationSupport(estimateMode);
		}
		
		/**
		 * Returns null when no mode is cached for the owner.
		 */
		public DurationSupport getInstance(IProcessAreaHandle owner) {
			IterationPlanClient client= (IterationPlanClient)PlanningClientPlugin.getIterationPlanClient(owner);
			EstimateMode estimateMode= client.findCachedEstimationMode(owner);
			if (estimateMode != null) {
				return new DurationSupport(estimateMode);
			}
			return null;
		}
	}
	
	public static final DurationSupportFactory FACTORY= new DurationSupportFactory();
	
	public static final IStatus TIME_REMAINING_EXCEEDS_ESTIMATE= new Status(
        IStatus.ERROR, PlanningClientPlugin.getPluginId(),
        Messages.DurationAdjuster_TIME_REMAINING_EXCEEDS_ESTIMATE);

	/**
	 * Fixed at construction; both setters branch on it.
	 */
	private final EstimateMode fEstimateMode;

	private DurationSupport(EstimateMode estimateMode) {
		this.fEstimateMode= estimateMode;
	}
	
	public EstimateMode getEstimateMode() {
		return fEstimateMode;
	}
	
	public IStatus setCurrentDuration(IWorkItem workItem, boolean usesDays, long duration) {
		return setCurrentDuration(workItem,
				null, usesDays, duration);
	}

	public IStatus setCurrentDuration(IWorkItem workItem, IAttribute timeSpentAttribute, boolean usesDays, long duration) {
		IStatus result= Status.OK_STATUS;
		WorkItem wit= (WorkItem)workItem;
		
		// get current state
		PlanDuration currentDuration= new PlanDuration(wit.getDuration(), wit.getCorrectedEstimate(), wit.getTimeSpent(), usesDays);

		IWorkItemWorkingCopyManager workItemWorkingCopyManager= PlanningClientPlugin.getWorkItemClient(wit).getWorkItemWorkingCopyManager();
		workItemWorkingCopyManager.beginCompoundWorkItemChange(wit);
		try {
			// A negative duration skips the conversion and is stored as given.
			boolean isModeCorrectAndValid= duration >= 0;
			if ( isMode(EstimateMode.TimeRemaining) && isModeCorrectAndValid) {
				// Without an estimate the entered value is stored unchanged as time spent.
				if (currentDuration.hasEstimate()) {
					// With estimate 10 and remaining 12 the value is encoded and a warning
					// returned; with remaining 3 the time spent becomes 10 - 3 = 7.
					if (currentDuration.getCurrentEstimateDuration() < duration) {
						duration= PlanDuration.encodeTimeRemaining2TimeSpent(duration);
						result= TIME_REMAINING_EXCEEDS_ESTIMATE;
					} else {
						// in time remaining mode they want to edit the remaining time
						// so the timespent is the current estimate less the time they specified
						duration= currentDuration.getCurrentEstimateDuration() - duration;
					}
				}
			}
			// A null attribute writes the built-in time spent field; otherwise the given attribute
			// gets the value.
			setTimespentValue(wit, timeSpentAttribute, duration);
		} finally {
			workItemWorkingCopyManager.endCompoundWorkItemChange(wit);
		}
		
		return result;
	}

	private void setTimespentValue(WorkItem wit, IAttribute timeSpentAttribute, long duration) {
		if (null != timeSpentAttribute) {
			wit.setValue(timeSpentAttribute, duration);
		} else {
			wit.setTimeSpent(duration);
		}
	}
	
	
	public IStatus setCurrentEstimate(IWorkItem workItem, boolean isEditingCorrectedEstimate, boolean usesDays, long duration) {
		IStatus result= Status.OK_STATUS;
		WorkItem wit= (WorkItem)workItem;
		
		// get current state
		PlanDuration currentDuration= new PlanDuration(wit.getDuration(), wit.getCorrectedEstimate(), wit.getTimeSpent(), usesDays);
		// Taken from the duration before any setter below changes it.
		long durationDelta= duration - wit.getDuration();
		
		// they are editing the estimate
		IWorkItemWorkingCopyManager workItemWorkingCopyManager= PlanningClientPlugin.getWorkItemClient(wit).getWorkItemWorkingCopyManager();
		workItemWorkingCopyManager.beginCompoundWorkItemChange(wit);
		try {
			// set duration according to if the work item is actually using a corrected estimate and if they're
			// changing the corrected estimate value
			if (currentDuration.hasCorrectedEstimate() || isEditingCorrectedEstimate) {
				wit.setCorrectedEstimate(duration);
				if (duration < 0) {
					// delete operation
					duration= currentDuration.getOriginalEstimateDuration();
				}
			} else {
				wit.setDuration(duration);
			}
			
			// Time spent is recomputed so that the remaining time stays consistent with the new
			// estimate.
			if ( isMode(EstimateMode.TimeRemaining)) {
				long timeSpent= currentDuration.getTimeSpentDuration();
				if (PlanDuration.isEncodedTimeRemaining(timeSpent)) {
					long timeRemaining = PlanDuration
							.decodeTimeSpent2TimeRemaining(timeSpent);
					// With remaining 4, duration 10 and previous duration 8, the delta is 2 and
					// oldEstimate 6, so time spent becomes 10 - 6 = 4.
					long oldEstimate = timeRemaining + durationDelta;
					if (duration < timeRemaining) {
						result = TIME_REMAINING_EXCEEDS_ESTIMATE;
					} else if (duration < oldEstimate) {
						wit.setTimeSpent(duration - timeRemaining);
					} else {
						wit.setTimeSpent(duration - oldEstimate);
					}
				} else {
					// With duration 2 and time spent 5, remaining is -3 and the warning is
					// returned; a remaining of exactly -1 changes nothing.
					long timeRemaining = duration - timeSpent;
					if (timeRemaining < -1 && timeSpent > -1) {
						result = TIME_REMAINING_EXCEEDS_ESTIMATE;
					} else if (timeRemaining >= 0) {
						wit.setTimeSpent(duration - timeRemaining);
					}
				}
			}
		} finally {
			workItemWorkingCopyManager.endCompoundWorkItemChange(wit);
		}

		return result;
	}

	private boolean isMode(EstimateMode mode) {
		if (fEstimateMode == mode) {
			return true;
		} else {
			return false;
		}
	}
}
