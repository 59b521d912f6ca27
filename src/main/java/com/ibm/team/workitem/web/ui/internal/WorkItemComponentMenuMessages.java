package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * This is a localization bundle. menuSectionTitleWithCount joins its two parts with a space, so
 * "Recent Work Items" and labelItemCount's "(5)" give "Recent Work Items (5)".
 */
@LocalizationBundle
public class WorkItemComponentMenuMessages extends DojoObject {

    /**
     * labelCreateWorkItem, menuItemCreateWorkItem and menuSectionCreateWorkItem share the text
     * "Create Work Item" but remain separate keys.
     */
    public static final String labelCreateWorkItem = "Create Work Item";

    public static final String labelCurrent = "current";

    public static final String labelDefaultQueryName = "New Query";

    /**
     * The label shown for a summary field in a query result describing the total as one only.
     */
    public static final String labelOneResult = "1 result";

    /**
     * The label shown for a summary field in a query result describing the total as many. ${0} is replaced with the
     * number of results.
     */
    public static final String labelNResults = "${0} results";

    /**
     * A label that appends the count of an item to that item's label in parentheses ${0} is replaced with the number of
     * results.
     */
    public static final String labelItemCount = "(${0})";

    /**
     * The label that shows that no more than the given number of items can be listed. ${0} is replaced with the number
     * of results.
     */
    public static final String labelItemMaximum = "(${0}, maximum)";

    public static final String menuItemCreateWorkItem = "Create Work Item";

    /**
     * Displaying the work item id and its summary label in a work item browser header. ${0} is the type ${1} is the
     * different inner label id.
     */
    public static final String labelTypeIdSummary = "${0}: ${1}";

    /**
     * The trailing ellipsis is part of the value and is kept in translation.
     */
    public static final String menuItemCreateFromTemplate = "Create From Template...";

    public static final String menuItemCreateQuery = "Create Query";

    public static final String menuItemSelectType = "Select Type...";

    public static final String menuItemShowMyQueries = "My Queries";

    public static final String menuItemShowSharedQueries = "Shared Queries";

    /**
     * This represents the name of a query to display when the query has no name.
     */
    public static final String labelNoName = "[No Name]";

    /**
     * This represents the summary of a query to display when the query has no summary.
     */
    public static final String labelNoSummary = "[No Summary]";

    /**
     * ${0} and ${1} are both substituted, so "Defect" and "Crash" give "[New Defect] Crash".
     */
    public static final String labelNewOfItemType = "[New ${0}] ${1}";

    /**
     * This is the fixed-type form that takes only ${0}.
     */
    public static final String labelNewWorkItem = "[New Work Item] ${0}";

    /**
     * The label to use for a new unsaved query when shown in the menu itself.
     */
    public static final String labelNewQuery = "* [New Query]";

    /**
     * The label to use for a new unsaved query when shown in a menu of recent queries, ${0} is the query name.
     */
    public static final String labelNewQueryForMenu = "* [New Query] ${0}";

    /**
     * Section header for the menu item that contains creation shortcuts for work items and queries.
     */
    public static final String menuSectionCreateWorkItem = "Create Work Item";

    public static final String menuSectionCreateWorkItemSet = "Create Work Item Set";

    /**
     * Despite its name, the value is just "Create".
     */
    public static final String menuSectionCreateQuery = "Create";

    /**
     * There was nothing to show in the recent items list. We can show the heading though with this section name.
     */
    public static final String menuSectionNoRecentItems = "No Recent Items";

    /**
     * Section header for the project area.
     */
    public static final String menuSectionProjectArea = "Project Area";

    public static final String menuSectionShowQueries = "Show Queries";

    /**
     * Despite its name, the value is "Browse".
     */
    public static final String menuSectionQueries = "Browse";

    public static final String menuSectionRecentlyViewed = "Recently Viewed";

    public static final String menuSectionRecentQueries = "Recent Queries";

    public static final String menuSectionRecentWorkItems = "Recent Work Items";

    public static final String menuSectionUnsavedQueries = "Unsaved Queries";

    public static final String menuSectionUnsavedWorkItems = "Unsaved Work Items";

    /**
     * The section title becomes "Recent Work Items (5)" when related to a title string and its count.
     */
    public static final String menuSectionTitleWithCount = "${0} ${1}";

    public static final String menuSectionWelcome = "Welcome";

    /**
     * This has the same text as WorkItemWelcomeMessages.textWelcomeToWorkItems, but the keys are
     * separate.
     */
    public static final String menuSectionWelcomeToWorkItems = "Welcome to Work Items";
}
