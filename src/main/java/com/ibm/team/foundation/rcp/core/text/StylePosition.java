package com.ibm.team.foundation.rcp.core.text;

import java.util.Arrays;

import org.eclipse.jface.text.Position;

/**
 * A range of a styled document with a font style and, optionally, foreground and
 * background colours (as red, green, blue arrays). The style holds the bits of
 * <code>SWT.BOLD</code> and <code>SWT.ITALIC</code> and, for underline and strikethrough,
 * those of <code>TextAttribute.UNDERLINE</code> and <code>TextAttribute.STRIKETHROUGH</code>.
 */
public class StylePosition extends Position {

	// The values of SWT.BOLD, SWT.ITALIC, TextAttribute.STRIKETHROUGH and TextAttribute.UNDERLINE.
	private static final int BOLD = 1 << 0;
	private static final int ITALIC = 1 << 1;
	private static final int STRIKETHROUGH = 1 << 29;
	private static final int UNDERLINE = 1 << 30;

	private final int fStyle;
	private final int[] fForeground;
	private final int[] fBackground;

	public StylePosition(int offset, int length, int style) {
		this(offset, length, null, null, style);
	}

	public StylePosition(int offset, int length, int[] foreground, int[] background, int style) {
		super(offset, length);
		fStyle = style;
		fForeground = foreground;
		fBackground = background;
	}

	public int getStyle() {
		return fStyle;
	}

	/**
	 * @return the foreground colour as {red, green, blue}, or <code>null</code> for the default
	 */
	public int[] getForeground() {
		return fForeground;
	}

	/**
	 * @return the background colour as {red, green, blue}, or <code>null</code> for the default
	 */
	public int[] getBackground() {
		return fBackground;
	}

	public boolean isBold() {
		return (fStyle & BOLD) != 0;
	}

	public boolean isItalic() {
		return (fStyle & ITALIC) != 0;
	}

	public boolean isUnderline() {
		return (fStyle & UNDERLINE) != 0;
	}

	public boolean isStrikethrough() {
		return (fStyle & STRIKETHROUGH) != 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj) || getClass() != obj.getClass()) {
			return false;
		}
		StylePosition other = (StylePosition) obj;
		return fStyle == other.fStyle && Arrays.equals(fForeground, other.fForeground)
				&& Arrays.equals(fBackground, other.fBackground);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + fStyle;
	}
}
