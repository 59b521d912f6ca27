/*
 * Reads the numeric and label values of a change request's progress tracking resource, such as
 * sizing units, work and effort, plan duration and item counts. ProgressTrackingProfile picks the
 * attributes to load, and ChangeRequest builds this wrapper from its nested resource. Unlike the
 * sibling wrappers, no getter here checks isDefined first, so callers should read only attributes
 * the profile asked for.
 */
package com.ibm.team.apt.web.client.internal.items.compability;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.items.model.OslcItem;
import com.ibm.team.rtc.foundation.web.ui.items.model.Profile;

public class ProgressTracking extends DojoObject {
	/**
	 * Each id is read both by a profile method and by the matching getter, so requesting and
	 * reading use the same string.
	 */
	public static String SIZING_UNITS_COMPLETED      = "oslc_pl:sizingUnitsCompleted";
	public static String SIZING_UNITS_REMAINING      = "oslc_pl:sizingUnitsRemaining";
	public static String SIZING_UNITS_LABEL          = "oslc_pl:sizingUnitsLabel";
	public static String SIZING_UNITS_SHORT_LABEL    = "oslc_pl:sizingUnitsShortLabel";
	public static String WORK_COMPLETED              = "oslc_pl:workCompleted";
	public static String EFFORT_REMAINING            = "oslc_pl:effortRemaining";
	public static String PLAN_DURATION_COMPLETED     = "oslc_pl:planDurationCompleted";
	public static String PLAN_DURATION_REMAINING     = "oslc_pl:planDurationRemaining";
	public static String ITEMS_COMPLETED             = "oslc_pl:itemsCompleted";
	public static String ITEMS_REMAINING             = "oslc_pl:itemsRemaining";
	public static String ITEMS_REMAINING_EFFORT_ESTIMATED   = "oslc_pl:itemsRemainingEffortEstimated";
	public static String ITEMS_REMAINING_SIZE_ESTIMATED     = "oslc_pl:itemsRemainingSizingEstimated";


	/**
	 * Each method adds one attribute id and returns the result of add cast to this subtype, so
	 * selections chain.
	 */
	public static class ProgressTrackingProfile extends Profile {
		public ProgressTrackingProfile sizingUnitsCompleted() {
			return (ProgressTrackingProfile) add(SIZING_UNITS_COMPLETED);
		}
		public ProgressTrackingProfile sizingUnitsRemaining() {
			return (ProgressTrackingProfile) add(SIZING_UNITS_REMAINING);
		}

		public ProgressTrackingProfile sizingUnitsLabel() {
			return (ProgressTrackingProfile) add(SIZING_UNITS_LABEL);
		}

		public ProgressTrackingProfile sizingUnitsShortLabel() {
			return (ProgressTrackingProfile) add(SIZING_UNITS_SHORT_LABEL);
		}
		
		public ProgressTrackingProfile workCompleted() {
			return (ProgressTrackingProfile) add(WORK_COMPLETED);
		}

		public ProgressTrackingProfile effortRemaining() {
			return (ProgressTrackingProfile) add(EFFORT_REMAINING);
		}

		public ProgressTrackingProfile planDurationCompleted() {
			return (ProgressTrackingProfile) add(PLAN_DURATION_COMPLETED);
		}
		
		public ProgressTrackingProfile itemsCompleted() {
			return (ProgressTrackingProfile) add(ITEMS_COMPLETED);
		}

		public ProgressTrackingProfile itemsRemaining() {
			return (ProgressTrackingProfile) add(ITEMS_REMAINING);
		}

		public ProgressTrackingProfile itemRemainingEffortEstimated() {
			return (ProgressTrackingProfile) add(ITEMS_REMAINING_EFFORT_ESTIMATED);
		}
		public ProgressTrackingProfile itemRemainingSizeEstimated() {
			return (ProgressTrackingProfile) add(ITEMS_REMAINING_SIZE_ESTIMATED);
		}
	}

	private final OslcItem fOslcItem;

	ProgressTracking(OslcItem oslcResource) {
		fOslcItem = oslcResource;
	}

	/**
	 * The value is narrowed with intValue and then widened to long, so the result stays within the
	 * int range; a stored 12 reads as 12L.
	 */
	public long getSizingUnitsCompleted() {
		return fOslcItem.getIntegerValue(SIZING_UNITS_COMPLETED).intValue();
	}

	public long getSizingUnitsRemaining() {
		return fOslcItem.getIntegerValue(SIZING_UNITS_REMAINING).intValue();
	}

	public String getSizingUnitsLabel() {
		// The label is returned as read from the item, with no defined check, unlike the title
		// getters in the other wrappers.
		return fOslcItem.getStringValue(SIZING_UNITS_LABEL);
	}

	public String getSizingUnitsShortLabel() {
		return fOslcItem.getStringValue(SIZING_UNITS_SHORT_LABEL);
	}

	public long getWorkCompleted() {
		return fOslcItem.getIntegerValue(WORK_COMPLETED).intValue();
	}

	public long getEffortRemaining() {
		return fOslcItem.getIntegerValue(EFFORT_REMAINING).intValue();
	}

	public long getPlanDurationCompleted() {
		return fOslcItem.getIntegerValue(PLAN_DURATION_COMPLETED).intValue();
	}

	public long getPlanDurationRemaining() {
		return fOslcItem.getIntegerValue(PLAN_DURATION_REMAINING).intValue();
	}

	/**
	 * The count getters return int directly, relying on auto-unboxing of the value getIntegerValue
	 * returns.
	 */
	public int getItemsCompleted() {
		return fOslcItem.getIntegerValue(ITEMS_COMPLETED);
	}

	public int getItemsRemaining() {
		return fOslcItem.getIntegerValue(ITEMS_REMAINING);
	}

	public int getItemsRemainingEffortEstimated() {
		return fOslcItem.getIntegerValue(ITEMS_REMAINING_EFFORT_ESTIMATED);
	}

	public int getItemsRemainingSizingEstimated() {
		return fOslcItem.getIntegerValue(ITEMS_REMAINING_SIZE_ESTIMATED);
	}
}
