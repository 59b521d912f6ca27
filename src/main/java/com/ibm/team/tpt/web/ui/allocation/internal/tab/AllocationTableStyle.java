package com.ibm.team.tpt.web.ui.allocation.internal.tab;

import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;

/**
 * Table style for the allocation grid.
 */
public class AllocationTableStyle extends JazzTableStyle {
	
	/**
	 * Adds the "allocationItems" CSS class on top of the Jazz table styles.
	 */
	public AllocationTableStyle() {
		addStyles(new String[] { "allocationItems" }); //$NON-NLS-1$
	}
}
