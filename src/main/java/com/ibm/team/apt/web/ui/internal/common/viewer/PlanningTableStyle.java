/*
 * Table style that adds the planningTableStyle name on top of JazzTableStyle.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer;

import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;

public class PlanningTableStyle extends JazzTableStyle {

    public PlanningTableStyle() {
        addStyles("planningTableStyle");
    }
}
