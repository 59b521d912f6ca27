/*
 * Defines the sort options for plan items. Each option carries a persisted key, a display label
 * and a comparator. getSortMode turns a stored key back into an option. Each constant's
 * isAffectedBy says whether a change to a given attribute id can change the order. Every
 * comparator except the user-defined one passes its own isAffectedBy question to its enum
 * constant, so both sides give the same answer.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.workitem.common.model.ILiteral;

import java.util.Date;

public enum SortMode {

	/**
	 * Re-sorting is needed only when the priority attribute changes. A null or unrelated attribute
	 * id gives false.
	 */
	PRIORITY("priority", Messages.SortMode_PRIORITY, new PrioritySortMode()) {

		@Override
		public boolean isAffectedBy(String attribute) {
			return PlanItem.PRIORITY.getId().equals(attribute);
		}
	},
	SEVERITY("severity", Messages.SortMode_SEVERITY, new SeveritySortMode()) {

		@Override
		public boolean isAffectedBy(String attribute) {
			return PlanItem.SEVERITY.getId().equals(attribute);
		}
	},
	/**
	 * Reports false for every attribute, so no attribute edit triggers a re-sort under this mode.
	 */
	CREATION_DATE("creation_date", Messages.SortMode_CREATION_DATE, new CreationDateSortMode()) {

		@Override
		public boolean isAffectedBy(String attribute) {
			return false;
		}
	},
	MODIFIED_DATE("modified_date", Messages.SortMode_MODIFICATION_DATE, new ModifiedDateSortMode()) {

		@Override
		public boolean isAffectedBy(String attribute) {
			return false;
		}
	},
	/**
	 * Uses the duration attribute id, even though its comparator orders by deep duration.
	 */
	DURATION("duration", Messages.SortMode_ESTIMATE, new DurationSortMode()) {

		@Override
		public boolean isAffectedBy(String attribute) {
			return PlanItem.DURATION.getId().equals(attribute);
		}
	},
	SCHEDULED("scheduled", Messages.SortMode_SCHEDULED_TIME, new SequenceSortMode()) {

		@Override
		public boolean isAffectedBy(String attribute) {
			return PlanItem.SCHEDULED_TIME.getId().equals(attribute);
		}
	},
	/**
	 * Its comparator returns 0 for every pair, so this mode imposes no ordering of its own.
	 */
	MY_SORT_ORDER("myOrder", Messages.SortMode_MY_SORT_ORDER, new UserDefinedOrderSortMode()) {

		@Override
		public boolean isAffectedBy(String attribute) {
			return false;
		}
	};

	/**
	 * Scans values() linearly. An unknown or null key matches nothing and yields null, so callers
	 * must handle a missing mode.
	 */
	public static SortMode getSortMode(String key) {
		for (SortMode sortMode : values()) {
			if (sortMode.fKey.equals(key)) {
				return sortMode;
			}
		}
		return null;
	}

	/**
	 * fKey is the value getSortMode matches against, so keys must stay unique across constants.
	 */
	private final String fKey, fLabel;
	private final PartialViewerSorter.ElementComparer<?> fComparator;

	SortMode(String mode, String label, PartialViewerSorter.ElementComparer<?> comparator) {
		fKey= mode;
		fLabel= label;
		fComparator= comparator;
	}

	/**
	 * Given an attribute id, answers whether changing that attribute can alter this mode's
	 * ordering.
	 */
	public abstract boolean isAffectedBy(String attribute);

	public PartialViewerSorter.ElementComparer<?> getComparator() {
		return fComparator;
	}

	public String getLabel() {
		return fLabel;
	}

	public String getKey() {
		return fKey;
	}

	/**
	 * Orders by id only, highest id first. For ids 5 and 9, compare(5, 9) returns 4, so item 9
	 * sorts first.
	 */
	private static final class CreationDateSortMode extends PartialViewerSorter.ElementComparer<PlanItem> {

		public CreationDateSortMode() {
			super(PlanItem.class);
		}

		@Override
		public boolean isAffectedBy(String attributeName) {
			return CREATION_DATE.isAffectedBy(attributeName);
		}

		@Override
		public int compare(PlanItem o1, PlanItem o2) {
			return o2.getId() - o1.getId();
		}

	}

	private static final class DurationSortMode extends PartialViewerSorter.ElementComparer<PlanItem> {

		public DurationSortMode() {
			super(PlanItem.class);
		}

		@Override
		public boolean isAffectedBy(String attributeName) {
			return DURATION.isAffectedBy(attributeName);
		}

		/**
		 * Casts both items to IterationPlanItem and puts the larger deep duration first. For
		 * durations 3 and 7, compare returns 1, so the 7 item leads.
		 */
		@Override
		public int compare(PlanItem o1, PlanItem o2) {
			// inverse
			long d1= ((IterationPlanItem) o1).getDeepDuration().longValue();
			long d2= ((IterationPlanItem) o2).getDeepDuration().longValue();
			if (d1 > d2) {
				return -1;
			} else if (d1 < d2) {
				return 1;
			}
			// On equal durations, ties are broken by descending id, as in the other comparators.
			return - (o1.getId() - o2.getId());
		}
	}

	private static final class ModifiedDateSortMode extends PartialViewerSorter.ElementComparer<PlanItem> {

		public ModifiedDateSortMode() {
			super(PlanItem.class);
		}

		@Override
		public boolean isAffectedBy(String attributeName) {
			return MODIFIED_DATE.isAffectedBy(attributeName);
		}

		/**
		 * Newer modification dates come first, with ties broken by descending id. If either date
		 * is null, the final expression decides: a null against a set date gives 0 - 1 = -1, so
		 * undated items sort first, and two null dates compare equal.
		 */
		@Override
		public int compare(PlanItem o1, PlanItem o2) {
			Date d1= o1.getModificationDate();
			Date d2= o2.getModificationDate();
			if (d1 != null && d2 != null) {
				int result= - Dates.compareTo(d1, d2);
				return (result != 0) ? result : -(o1.getId() - o2.getId());
			}
			return ((d1 == null) ? 0 : 1) - ((d2 == null) ? 0 : 1);
		}
	}

	private static final class PrioritySortMode extends PartialViewerSorter.ElementComparer<PlanItem> {

		public PrioritySortMode() {
			super(PlanItem.class);
		}

		@Override
		public boolean isAffectedBy(String attributeName) {
			return PRIORITY.isAffectedBy(attributeName);
		}

		/**
		 * p2.compareTo(p1) reverses the literal order, so the higher literal comes first. A
		 * missing priority sorts after any present one, and two missing priorities compare as 0.
		 * Equal literals fall back to descending id.
		 */
		@Override
		public int compare(PlanItem o1, PlanItem o2) {
			ILiteral p1= (ILiteral) o1.getAttributeValue(PlanItem.PRIORITY);
			ILiteral p2= (ILiteral) o2.getAttributeValue(PlanItem.PRIORITY);
			if (p1 == null) {
				return (p2 == null) ? 0 : 1;
			} else if (p2 == null) {
				return -1;
			}
			int result= p2.compareTo(p1);
			return (result != 0) ? result : -(o1.getId() - o2.getId());
		}

	}

	private static final class SequenceSortMode extends PartialViewerSorter.ElementComparer<IScheduleItem> {

		public SequenceSortMode() {
			super(IScheduleItem.class);
		}

		@Override
		public boolean isAffectedBy(String attributeName) {
			return SCHEDULED.isAffectedBy(attributeName);
		}

		/**
		 * Orders by scheduled start in ascending order, with no id tie-break, so equal starts
		 * compare 0. A null timespan gives 1 - 0 = 1 against a scheduled item, which puts
		 * unscheduled items last.
		 */
		@Override
		public int compare(IScheduleItem o1, IScheduleItem o2) {
			Timespan t1= o1.getScheduledTime();
			Timespan t2= o2.getScheduledTime();
			if (t1 != null && t2 != null) {
				return Dates.compareTo(t1.getStart(), t2.getStart());
			}
			return ((t1 == null) ? 1 : 0) - ((t2 == null) ? 1 : 0);
		}

	}

	private static final class SeveritySortMode extends PartialViewerSorter.ElementComparer<PlanItem> {

		public SeveritySortMode() {
			super(PlanItem.class);
		}

		@Override
		public boolean isAffectedBy(String attributeName) {
			return SEVERITY.isAffectedBy(attributeName);
		}

		/**
		 * Same scheme as priority: the higher severity literal comes first, a missing severity
		 * goes last, and equal literals fall back to descending id.
		 */
		@Override
		public int compare(PlanItem o1, PlanItem o2) {
			ILiteral s1= (ILiteral) o1.getAttributeValue(PlanItem.SEVERITY);
			ILiteral s2= (ILiteral) o2.getAttributeValue(PlanItem.SEVERITY);
			if (s1 == null) {
				return (s2 == null) ? 0 : 1;
			} else if (s2 == null) {
				return -1;
			}
			int result= s2.compareTo(s1);
			return (result != 0) ? result : -(o1.getId() - o2.getId());
		}

	}

	private static final class UserDefinedOrderSortMode extends PartialViewerSorter.ElementComparer<Object> {

		public UserDefinedOrderSortMode() {
			super(Object.class);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return 0;
		}

	}

}
