/*
 * Holds the user-visible text for the plan viewer's cells, drop warnings, empty-plan placeholder
 * and card sizes, each as a public static final String constant. Constant names start with the
 * component they belong to, such as DurationCell, ReferenceCell or DropPlanItem, followed by a
 * message key. Strings that contain ${0} or ${1} are patterns with numbered slots for values
 * filled in where they are used. The class carries no state or behavior beyond these constants.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * The annotation marks the class as a localization bundle, so each literal below serves as the
 * default text for its constant.
 */
@LocalizationBundle
public class Messages extends DojoObject {
	/**
	 * The value "--" is also used by DurationCell_DEFAULT and ReferenceCell_DEFAULT_VALUE, while
	 * RankingCell_DEFAULT_VALUE uses a single "-"; the NON-NLS marker exempts the symbol from
	 * externalization checks.
	 */
	public static final String AttributeCell_DEFAULT_VALUE = "--"; //$NON-NLS-1$
	public static final String ItemCell_Deliverable_DEFAULT_VALUE = "Unassigned";

	public static final String DropDownCell_MORE_ITEMS = "More...";

	/*
	 * DurationCell
	 */
	public static final String DurationCell_MINUTE = "${0} minute";
	/**
	 * Singular and plural are separate constants, so a count of 1 can read "1 minute" and a count
	 * of 5 can read "5 minutes".
	 */
	public static final String DurationCell_MINUTES = "${0} minutes";
	public static final String DurationCell_HOUR = "${0} hour";
	public static final String DurationCell_HOURS = "${0} hours";
	public static final String DurationCell_DAY = "${0} day";
	public static final String DurationCell_DAYS = "${0} days";
	public static final String DurationCell_DEFAULT = "--"; //$NON-NLS-1$
	public static final String DurationCell_SECONDS = "${0} seconds";
	public static final String DurationCell_SECOND = "${0} second";
	public static final String DurationCell_WEEKS = "${0} weeks";
	public static final String DurationCell_WEEK = "${0} week";
	/**
	 * These short forms keep the ${0} slot, so a value of 3 reads "3 m", whereas the
	 * DurationUnit_SHORT_* constants below hold the bare unit letter.
	 */
	public static final String DurationCell_SHORT_SECONDS = "${0} s";
	public static final String DurationCell_SHORT_MINUTES = "${0} m";
	public static final String DurationCell_SHORT_HOURS = "${0} h";
	public static final String DurationCell_SHORT_DAYS = "${0} d";
	public static final String DurationCell_SHORT_WEEKS = "${0} w";
	/**
	 * These unit labels have no placeholder and name the unit alone, in both short and long form.
	 */
	public static final String DurationUnit_SHORT_SECONDS = "s";
	public static final String DurationUnit_SHORT_MINUTES = "m";
	public static final String DurationUnit_SHORT_HOURS = "h";
	public static final String DurationUnit_SHORT_DAYS = "d";
	public static final String DurationUnit_SHORT_WEEKS = "w";
	public static final String DurationUnit_SECONDS = "seconds";
	public static final String DurationUnit_MINUTES = "minutes";
	public static final String DurationUnit_HOURS = "hours";
	public static final String DurationUnit_DAYS = "days";
	public static final String DurationUnit_WEEKS = "weeks";

	/*
	 * GroupInfoCell
	 */
	public static final String GroupInfoCell_ITEM_COUNTS = "Closed Items: ${0} | Open Items: ${1}";
	public static final String GroupInfoCell_ITEM_COUNTS_TOTAL = "(${0} Items)";

	public static final String Label_CANCEL = "Cancel"; //$NON-NLS-1$
	public static final String MarkerCell_DIRTY_INDICATION = "*";
	public static final String StickyNote_New = "New Item";

	/*
	 * PlanActionCell
	 */
	public static final String PlanActionCell_EDIT_WORK_ITEM_ACTION_LABEL = "Edit Work Item";

	public static final String RankingCell_DEFAULT_VALUE = "-";
	/**
	 * The ${0} slot receives the next available rank that will be assigned instead of the entered
	 * number.
	 */
	public static final String RankingCell_RANK_TOO_LARGE_MESSAGE = "The number entered creates a gap in the plan ranking. Proceed with assigning the next available rank (${0}) to the plan item?";

	/*
	 * ReferenceCell
	 */
	public static final String ReferenceCell_LABEL_ADD_LINK = "Add ${0}...";
	/**
	 * The separator joins several link labels, and the pattern's ${0} slot heads the joined list.
	 */
	public static final String ReferenceCell_MANY_REFERENCES_SEPARATOR = ", ";
	public static final String ReferenceCell_MANY_REFERENCES_PATTERN = "Links (${0}):";
	public static final String ReferenceCell_DEFAULT_VALUE = "--"; //$NON-NLS-1$
	/**
	 * ${0} is quoted as a single item, but ${1} is unquoted here because it stands for a number of
	 * items; the single-target variant quotes both slots.
	 */
	public static final String ReferenceCell_ERR_NO_LINK_MANY = "Oops - Could not create a references between '${0}' and ${1} items.";
	public static final String ReferenceCell_ERR_NO_LINK_1 = "Oops - Could not create a reference between '${0}' and '${1}'.";
	public static final String ReferenceCell_TASK_DROPPING = "Dropping";

	/*
	 * DurationCell
	 */

	public static final String DurationCell_POSITIVE_NUMBER_ERROR = "Enter a positive number";

	/*
	 * ProgressCell
	 */
	public static final String ProgressCell_LOADING = "Loading...";
	public static final String ProgressCell_LIST_EXPLANATION = "The progress for this work item is computed using the following work items:";
	public static final String ProgressCell_NO_LIST = "The progress for this work item is computed using only its own information.";

	/**
	 * These warnings explain why a dropped work item was refused by the plan.
	 */
	public static final String DropPlanItem_WARNING_ITEM_BELONGS_TO_DIFFERENT_PROJECT = "Work items from different project areas cannot be moved to the plan.";
	public static final String DropPlanItem_WARNING_ITEM_IS_DIRTY = "Work items with unsaved changes cannot be moved to the plan.";
	public static final String DropPlanItem_WARNING_ITEM_IS_OUTPLACED = "Outplaced items cannot be moved to the plan.";
	public static final String DropPlanItem_UNABLE_TO_HANDLE_DROP = "Only work items from plans can be moved to a plan.";
	public static final String DropPlanItem_WARNING_PARENT_IS_OUTPLACED = "Children cannot be added to outplaced items.";

	/*
	 * EmptyPlanPlaceholderGadget
	 */
	public static final String EmptyPlanPlaceholderGadget_PLACEHOLDER_SUMMARY = "There are no work items in the plan. To get started:";
	public static final String EmptyPlanPlaceholderGadget_PLACEHOLDER_OPTION_1 = "Drag work items from another plan and drop them in this box.";
	/**
	 * ${0} receives the name of the menu entry the user should click.
	 */
	public static final String EmptyPlanPlaceholderGadget_PLACEHOLDER_OPTION_2 = "Click ${0} directly from the menu.";

	public static final String CardDisplaySize_SMALL = "Small";
	public static final String CardDisplaySize_MEDIUM = "Medium";
	public static final String CardDisplaySize_LARGE = "Large";
}
