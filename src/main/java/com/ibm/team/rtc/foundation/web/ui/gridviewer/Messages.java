/*
 * Default English strings for the grid viewer's error cells, tree toggle, unsupported cells and
 * column-header tooltips, marked as a localization bundle.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
    
    public static final String ErrorCellGadget_TOOLTIP_TITLE = "Error occured while displaying value";
    public static final String ErrorCellGadget_CELL_LABEL = "Error";
    
    public static final String TreeTwistie_TOGGLE_TITLE = "+/-";
    
    public static final String UnsupportedCell_MESSAGE = "n/a";

    public static final String ColNotSortedToolTip = " - Click to order table using this column";

    public static final String ColSortedAscToolTip = " - Ordered ascending";

    public static final String ColSortedDescToolTip = " - Ordered descending";

    public static final String ColCollapseToolTip = "Collapse Column";

    /**
     * ${0} is a placeholder for a value supplied where the message is used.
     */
    public static final String ColExpandToolTip = "Expand Column: ${0}";

}
