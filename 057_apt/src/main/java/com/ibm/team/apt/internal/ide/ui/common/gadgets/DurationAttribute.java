/*
 * Maps each duration-valued planning field to a PlanItem attribute identifier and gives one way to
 * check, read and write it. Callers ask canEdit first, then getDuration or setDuration. By default
 * a read fetches the attribute and turns AttributeNotAvailableException into Duration.UNSPECIFIED,
 * and a write sets the attribute value directly. ESTIMATE, ORIGINAL_ESTIMATE and
 * CORRECTED_ESTIMATE instead write through the plan's DurationSupport with a corrected flag.
 * TIME_REMAINING writes through setCurrentDuration and works out its read from the item's
 * PlanDuration.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.AttributeNotAvailableException;
import com.ibm.team.apt.internal.client.DurationSupport;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.workitem.common.model.Duration;

public enum DurationAttribute implements IDurationAttribute {
	ESTIMATE(PlanItem.ESTIMATE) {
		public boolean canEdit(PlanItem planItem) {
			return true;
		}
		public void setDuration(PlanItem planItem, Duration value) {
			setCurrentEstimate(planItem, false, value);
		}
	},
	ORIGINAL_ESTIMATE(PlanItem.ORIGINAL_ESTIMATE) {
		public boolean canEdit(PlanItem planItem) {
			// The original estimate stays editable only until a corrected estimate has been
			// recorded.
			return !planItem.isEstimateCorrected();
		}
		public void setDuration(PlanItem planItem, Duration value) {
			// Writes with corrected set to false, the same path as ESTIMATE.
			setCurrentEstimate(planItem, false, value);
		}
	},
	CORRECTED_ESTIMATE(PlanItem.CORRECTED_ESTIMATE) {
		public boolean canEdit(PlanItem planItem) {
			return true;
		}
		public void setDuration(PlanItem planItem, Duration value) {
			// Passing true marks the new value as a corrected estimate rather than an original
			// one.
			setCurrentEstimate(planItem, true, value);
		}
	},

	MINIMAL_ESTIMATE(PlanItem.MINIMAL_ESTIMATE) {
		public boolean canEdit(PlanItem planItem) {
			return true;
		}
	},
	MAXIMAL_ESTIMATE(PlanItem.MAXIMAL_ESTIMATE) {
		public boolean canEdit(PlanItem planItem) {
			return true;
		}
	},
	TIME_SPENT(PlanItem.TIMESPENT) {
		public boolean canEdit(PlanItem planItem) {
			return true;
		}
	},
	TIME_REMAINING(PlanItem.TIMESPENT) {
		public boolean canEdit(PlanItem planItem) {
			return true;
		}
		public void setDuration(PlanItem planItem, Duration value) {
			setCurrentDuration(planItem, value);
		}
		public Duration getDuration(PlanItem planItem) {
			PlanDuration duration= planItem.getDuration();
			long remaining= duration.getTimeRemaining();
			// An invalid remaining time falls back to time spent only when the corrected estimate
			// is below it. For example, corrected estimate 4, spent 6 and remaining invalid gives
			// 6. In every other case the raw remaining value is returned, even when it is invalid.
			if (remaining == Duration.INVALID.longValue()) {
				if (duration.getCorrectedEstimate() < duration.getTimeSpent()) {
					return new Duration(duration.getTimeSpent());
				}
			}
			return new Duration(remaining);
		}
	};
	
	/**
	 * The identifier used by the default getDuration and setDuration. Constants that override both
	 * of them never read it.
	 */
	private final IPlanningAttributeIdentifier fDurationAttribute;
	
	private DurationAttribute(IPlanningAttributeIdentifier attribute) {
		fDurationAttribute= attribute;
	}
	
	public abstract boolean canEdit(PlanItem planItem);
	
	public void setDuration(PlanItem planItem, Duration value) {
		planItem.setAttributeValue(fDurationAttribute, value);
	}
	
	/**
	 * Fetches the work item with getWorkItem(true) and passes its resolved state along. The value
	 * must not be null because its long value is unboxed here.
	 */
	protected void setCurrentEstimate(PlanItem planItem, boolean corrected, Duration value) {
		DurationSupport durationSupport= planItem.getPlan().getDurationSupport();
		durationSupport.setCurrentEstimate(planItem.getWorkItem(true), 
				corrected, planItem.isResolved(), value.longValue());		
	}

	protected void setCurrentDuration(PlanItem planItem, Duration value) {
		DurationSupport durationSupport= planItem.getPlan().getDurationSupport();
		durationSupport.setCurrentDuration(planItem.getWorkItem(true), 
				planItem.isResolved(), value.longValue());
	}

	
	/**
	 * For a single constant, a missing attribute reads as UNSPECIFIED rather than raising an
	 * exception.
	 */
	public Duration getDuration(PlanItem planItem) {
		try {
			return (Duration) planItem.getAttributeValue(fDurationAttribute);
		} catch (AttributeNotAvailableException e) {
			return Duration.UNSPECIFIED;
		}
		
	}
}
