package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.team.apt.web.ui.internal.common.viewer.PlanningTableStyle;

/**
 * Table style for the plan search results.
 */
public class SearchResultTableStyle extends PlanningTableStyle {

    public SearchResultTableStyle() {
        // Adds the search result class on top of the planning table styles.
        addStyles(new String[] { "searchResultTableStyle" });
    }

}
