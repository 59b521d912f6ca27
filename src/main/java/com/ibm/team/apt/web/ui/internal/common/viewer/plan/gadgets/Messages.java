/*
 * Localization bundle of the user-visible strings for the plan attribute gadgets, one public
 * constant per message. Placeholders written as ${0} and ${1} are filled in order by NLS.bind, as
 * PercentageGadget does with its percent text.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages  extends DojoObject {
/**
 * Shared placeholder label for attributes that have no value.
 */
public static final String AttributeGadget_DEFAULT_VALUE = "--"; //$NON-NLS-1$
/**
 * Takes two bound arguments, filling ${0} and then ${1}.
 */
public static final String AttributeGadget_TITLE = "${0}: ${1}"; //$NON-NLS-1$
public static final String AttributeRankingGadget_DEFAULT_VALUE = "-"; //$NON-NLS-1$
public static final String ExplicitRankingGadget_DEFAULT_VALUE = "-"; //$NON-NLS-1$
/**
 * ${0} receives the next free rank that would be assigned in place of the number entered.
 */
public static final String RankingCell_RANK_TOO_LARGE_MESSAGE = "The number entered creates a gap in the plan ranking. Proceed with assigning the next available rank (${0}) to the plan item?"; //$NON-NLS-1$
public static final String DateGadget_NOT_IMPLEMENTED_STOP_EDITING = "Not Implemented: stopEditing"; //$NON-NLS-1$
public static final String DateGadget_NOT_IMPLEMENTED_IS_EDITING = "Not Implemented: isEditing"; //$NON-NLS-1$
public static final String DirtyGadget_IS_DIRTY = "*"; //$NON-NLS-1$
public static final String DropDownGadget_MORE_ITEMS = "More..."; //$NON-NLS-1$
public static final String DurationGadget_POSITIVE_NUMBER_ERROR = "Enter a positive number"; //$NON-NLS-1$
public static final String ItemGadget_Deliverable_DEFAULT_VALUE = "Unassigned"; //$NON-NLS-1$
public static final String ProgressGadget_LOADING = "Loading..."; //$NON-NLS-1$
public static final String ProgressGadget_LIST_EXPLANATION = "The progress for this work item is computed using the following work items:"; //$NON-NLS-1$
public static final String ProgressGadget_NO_LIST = "The progress for this work item is computed using only its own information."; //$NON-NLS-1$
/**
 * ${0} gets an already rounded whole number, so a value of 0.456 is shown as 46%.
 */
public static final String PercentageGadget_PERCENTAGE = "${0}%"; //$NON-NLS-1$
public static final String ReferenceGadget_LABEL_ADD_LINK = "Add ${0}..."; //$NON-NLS-1$
/**
 * Placed between references when several are listed together.
 */
public static final String ReferenceGadget_MANY_REFERENCES_SEPARATOR = ", "; //$NON-NLS-1$
public static final String ReferenceGadget_MANY_REFERENCES_PATTERN = "Links (${0}):"; //$NON-NLS-1$
public static final String ReferenceGadget_DEFAULT_VALUE = "--"; //$NON-NLS-1$
public static final String UnsupportedGadget_UNSUPPORTED = "Unsupported"; //$NON-NLS-1$
public static final String BlockedGadget_REASON_ICON = "Blocked reason"; //$NON-NLS-1$
}
