/*
 * Holds a text style for a run of characters, given by start offset and length, and applies it to
 * an SWT TextLayout.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

public class TextStyleRange {
	
	private int fOffset;
	private int fLength;
	private TextStyle fStyle;
	
	public static final TextStyleRange[] EMPTY_ARRAY= new TextStyleRange[0];
	
	public TextStyleRange(int offset, int length, TextStyle style) {
		fOffset= offset;
		fLength= length;
		fStyle= style;
	}
	
	public void addTo(TextLayout layout) {
		// TextLayout takes an inclusive end: offset 3 with length 4 styles characters 3 to 6.
		layout.setStyle(fStyle, fOffset, fOffset + fLength - 1);		
	}
}
