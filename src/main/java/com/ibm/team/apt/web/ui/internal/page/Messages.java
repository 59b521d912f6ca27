/*
 * Holds the localizable labels and messages for the planning component menu, the planning page and
 * the plan search provider, marked as a localization bundle. ${0} and ${1} are positional
 * placeholders. Several labels contain HTML bold tags or styled spans, so translations need to
 * keep that markup intact.
 */
package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject{

    public static final String PlanningComponentMenu_RECENTLYVIEWED_SECTION_LABEL = "<b>Recent Plans</b> (${0})";
    
    /**
     * Same as the label above with the word maximum added after the ${0} value.
     */
    public static final String PlanningComponentMenu_RECENTLYVIEWED_SECTION_LABEL_MAX = "<b>Recent Plans</b> (${0}, maximum)";
    
    public static final String PlanningComponentMenu_BROWSE_SECTION_LABEL = "Browse";
    
    public static final String PlanningComponentMenu_OPEN_SECTION_LABEL = "Open";
    
    public static final String PlanningComponentMenu_CREATE_SECTION_LABEL = "Create Plan";
    
    /**
     * ${1} appears in square brackets inside a span carrying the menu iteration-decoration CSS
     * class.
     */
    public static final String PlanningComponentMenu_PLAN_LABEL_DECORATION = "${0} <span class=\"com-ibm-team-apt-menu-iterationDecoration\">[${1}]</span>";
    
    /**
     * Uses the same two placeholders as the plain decoration, with a leading asterisk inside a
     * j-dirty span.
     */
    public static final String PlanningComponentMenu_DIRTY_PLAN_LABEL_DECORATION = "<span class=\"j-dirty\">* ${0} [${1}]</span>";
    
    public static final String PlanningComponentMenu_UNSAVED_SECTION_TITLE = "<b>Unsaved Plans</b> (${0})";

    public static final String PlanningComponentMenu_WELCOME_TITLE = "Welcome to Plans";

    public static final String PlanningPageMain_DEFAULT_NEW_PLAN_TITLE = "New Plan";

    public static final String PlanningPageMain_DEFAULT_PAGE_TITLE = "Plans";

    public static final String PlanningPageMain_ERROR_DETAIL_MESSAGE = "${0}: ${1}";
    
    public static final String PlanningPageMain_ERROR_PLAN_NOT_AVAILABLE = "The plan is not available in the repository.";
    
    public static final String PlanningPageMain_FetchProjectConfiguration_ERROR = "Fetching Project Configuration failed.";
    
    public static final String PlanningPageMain_FetchProjectConfiguration_INVALID = "Planning can not be used because the Project Configuration is invalid. Check the details for further information.";
    
    /**
     * A newline on each side of ${0} puts the inserted text on its own line within the warning.
     */
    public static final String PlanningPageMain_NAVIGATE_AWAY_WARNING = "You have unsaved changes in plans:\n${0}\n";

    public static final String PlanningSearchProvider_PLAN_ITERATION_FORMAT = "${0} [${1}]";
    
    public static final String PlanningComponentMenu_QUICK_PLANNER = "Quick Planner";

    public static final String PlanningSearchProvider_SCOPE_ALL = "All Plans";
    
    public static final String PlanningSearchProvider_SCOPE_CURRENT = "Current Plans";
    
    public static final String PlanningSearchProvider_SCOPE_MY_CURRENT = "My Current Plans";
    
    public static final String PlanningSearchProvider_SEARCH_DEFAULT_TEXT = "Search Plans";
    
    public static final String PlanningSearchProvider_SEARCH_ERROR = "Search failed";
    
    public static final String PlanningSearchProvider_SEARCH_LABEL = "Plans";
    
    public static final String PlanningSearchProvider_SEARCH_TOOLTIP = "Search Plans";

}
