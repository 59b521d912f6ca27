/*
 * Supplies fixed margin and spacing values as SWT rectangles and points for groups, wizard pages
 * and form bodies.
 */
package com.ibm.team.repository.rcp.ui.utils;

import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class LayoutConstants2 {
	public static Rectangle getGroupMargins() {
		Point margins=LayoutConstants.getMargins();
		// Arguments run left, right, top, bottom: the standard horizontal margin goes on both
		// sides and the vertical one on top and bottom.
		return Geometry.createDiffRectangle(margins.x, margins.x, margins.y, margins.y);
	}

	// TODO: What should this really be?
	public static Rectangle getWizardPageMargins() {
		return Geometry.createDiffRectangle(5,5,5,5);
	}

	public static Rectangle getFormBodyMargins() {
		// 6 pixels at left and right, 15 on top, 12 at bottom.
		return Geometry.createDiffRectangle(6,6,15,12);
	}
	
	public static Point getFormBodySpacing() {
		return new Point(20,20);
	}
}
