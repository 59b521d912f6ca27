/*
 * Immutable margins for four sides. The constructor takes them in the order top, left, bottom,
 * right, and NULL_INSETS is zero on every side.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

public class Insets {
	
	public static final Insets NULL_INSETS= new Insets(0, 0, 0, 0);

	private int fTop, fLeft, fBottom, fRight;
	
	public Insets(int top, int left, int bottom, int right) {
		fTop= top;
		fLeft= left;
		fBottom= bottom;
		fRight= right;
	}

	public int top() {
		return fTop;
	}
	
	public int left() {
		return fLeft;
	}
	
	public int bottom() {
		return fBottom;
	}
	
	public int right() {
		return fRight;
	}

}
