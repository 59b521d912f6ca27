package com.ibm.team.workitem.web.ui2.internal.presentation;

import com.ibm.jdojo.lang.DojoObject;

/**
 * A {@link DataGridAdapter} can be associated with a DISPLAY_GRID_FILL
 * or a DISPLAY_GRID_CELL.
 */
public class Target extends DojoObject {

    // Will be implemented as a DojoObject in the new Grid widget, for now this should not be used.
    
}
