/*
 * Jazz table style with the resourceSearchTableStyle class added for the resource search table.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs;

import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;

public class ResourceSearchResultTableStyle extends JazzTableStyle{

	public ResourceSearchResultTableStyle() {
		this.addStyles(new String[]{"resourceSearchTableStyle"});
	}
}
