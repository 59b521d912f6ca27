/*
 * Gives planned-item tables their style names and fixed content heights for plan group and item
 * rows.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.JSSet;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzVirtualTableStyle;

public class PlannedItemsTableStyle extends JazzVirtualTableStyle {

    public static final int PLAN_GROUP_HEIGHT = 37;

    public PlannedItemsTableStyle() {
        addStyles(new String[] { "plannedItems", "planningTableStyle" }); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected int doGetContentHeight(JSSet styles) {
        // planGroup is tested first, so content with both planGroup and item gets 37; item alone
        // gets 25, and anything else gets the base style's height.
        if (styles.contains("planGroup")) { //$NON-NLS-1$
            return PLAN_GROUP_HEIGHT;
        } else if (styles.contains("item")) { //$NON-NLS-1$
            return 25;
        } else {
            return super.doGetContentHeight(styles);
        }
    }
}
