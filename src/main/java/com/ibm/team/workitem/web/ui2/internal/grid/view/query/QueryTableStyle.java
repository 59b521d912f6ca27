/*
 * Adds the "queryTableStyle" class on top of the inherited Jazz table style.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query;

import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;

public class QueryTableStyle extends JazzTableStyle {

	public QueryTableStyle() {
		addStyles(new String[] { "queryTableStyle" });
	}

}
