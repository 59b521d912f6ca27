/*
 * Supplies the CSS class names the grid applies for the table style, starting from one base class,
 * and exposes class names for item, group and secondary entries.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.styles;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IVisualStyle;

public class JazzTableStyle extends DojoObject implements IVisualStyle {

	public static final String ITEM_ENTRY_CLASS = "item";
	public static final String GROUP_ENTRY_CLASS = "group";
	public static final String SECONDARY_ENTRY_CLASS = "secondary";

	private static final String STYLEDTABLE_CLASS = "styledTable";

	private String[] fStyles = new String[] { STYLEDTABLE_CLASS };

	@Override
	public String[] getStyleClasses() {
		return fStyles;
	}

	/**
	 * Appends to the same array that getStyleClasses hands out, so holders of that array see the
	 * added classes.
	 */
	protected void addStyles(String... extraStyles) {
		JSArrays.pushArray(this.fStyles, extraStyles);
	}

}
