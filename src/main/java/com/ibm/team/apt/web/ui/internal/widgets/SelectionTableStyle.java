/*
 * Supplies a fixed list of style classes, holding only "selectionTable", as a grid viewer visual
 * style; getStyleClasses returns the same array on every call.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IVisualStyle;

public class SelectionTableStyle extends DojoObject implements IVisualStyle {

	public static final String ROW_CLASS = "row";

	private String[] fStyles;

	public SelectionTableStyle() {
		fStyles = new String[] { "selectionTable" };
	}

	public String[] getStyleClasses() {
		return fStyles;
	}

}
