/*
 * Defines English strings for the planned items and planned links tabs as static constants in a
 * class marked as a localization bundle. Texts containing ${0} or ${1} are templates whose
 * placeholders are filled with values when shown.
 */
package com.ibm.team.apt.web.ui.internal.editor.items;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String PlannedItemsTab_GENERIC_ERROR_TITLE = "Problem";
	public static final String PlannedItemsTab_ITEM_REVEAL_NOT_FOUND = "Show Plan element: Item \'${0}\' does not belong to the plan";
	public static final String PlannedItemsTab_ITEMS_HIDDEN_BY_FILTER = "Plan element \'${0}\' could not be shown because it is filtered in the view";
	public static final String PlannedItemsTab_UNSUPPORTED_MSG = "The plan view \'${0}\' uses elements that are not supported anymore. Please remove the following elements from that plan view: ${1}.";
	public static final String PlannedItemsTab_UNSUPPORTED_SEP = ", ";
	/**
	 * Used by ParentItemResolver as the progress task name while parent work items are fetched.
	 */
	public static final String PlannedItemsTab_LOADING_PARENTS = "Loading parent work items";
	public static final String PlannedItemsTab_APPLY_NEW_RANK_ENABLED = "Apply Rank";
	public static final String PlannedItemsTab_APPLY_NEW_RANK_DISABLED = "The Apply Rank action is not supported for board views";
	public static final String PlannedItemsTab_CHILD_LABEL = "Create Child Work Item";
	public static final String PlannedItemsTab_PARENT_LABEL = "Create Parent Work Item";


	public static final String PlannedLinksTab_FETCHCONFIGURI_ERROR = "Problem fetching configuration URI";

}
