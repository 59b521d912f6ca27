/*
 * Captures selected attributes of an SWT GC so that drawing code can change them and later put
 * them back. The caller builds a bit mask from the public constants and passes it to save, which
 * reads only the chosen attributes into fields. restore then writes exactly those attributes back
 * onto the same GC. The getters return the saved values and assert that the matching bit was
 * requested. Call save once and restore once: restore disposes the saved transform copy, so a
 * second restore skips the transform.
 */
package com.ibm.team.tpt.ide.ui.risk.internal.util;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;

public class GCState {

	/**
	 * Each constant is a distinct power of two, so any combination can be OR-ed into one mask; for
	 * example FONT | FOREGROUND is 128 + 256 = 384.
	 */
	public static final int ADVANCED = 1;
	public static final int ALPHA = 2;
	public static final int ANTIALIAS = 4;
	public static final int BACKGROUND = 8;
	public static final int BACKGROUNDPATTERN = 16;
	public static final int CLIPPING = 32;
	public static final int FILLRULE = 64;
	public static final int FONT = 128;
	public static final int FOREGROUND = 256;
	public static final int FOREGROUNDPATTERN = 512;
	public static final int INTERPOLATION = 1024;
	public static final int LINEATTRIBUTES = 2048;
	public static final int LINECAP = 4096;
	public static final int LINEDASHS = 8192;
	public static final int LINEJOIN = 16384;
	public static final int LINESTYLE = 32768;
	public static final int LINEWIDTH = 65536;
	public static final int TEXTANTIALIAS = 131072;
	public static final int MODE = 262144;
	public static final int TRANSFORM = 524288;

	/**
	 * COLORS is 8 | 256 = 264, and FONT_COLORS adds FONT to give 392.
	 */
	public static final int COLORS = BACKGROUND | FOREGROUND;
	public static final int FONT_COLORS = FONT | COLORS;

	@SuppressWarnings("hiding")
	private final GC fGc;

	/**
	 * This mask may have ADVANCED added by save. It decides which fields hold meaning: fields
	 * whose bit is clear keep their defaults and are neither restored nor readable through the
	 * getters.
	 */
	private final int fFlags;

	// state variables
	private boolean fAdvanced;
	private int fAlpha;
	private int fAntialias;
	private Color fBackground;
	private Pattern fBackgroundPattern;
	private Rectangle fClipping;
	private int fFillRule;
	private Font fFont;
	private Color fForeground;
	private Pattern fForegroundPattern;
	private int fInterpolation;
	private LineAttributes fLineAttributes;
	private int fLineCap;
	private int[] fLineDashs;
	private int fLineJoin;
	private int fLineStyle;
	private int fLineWidth;
	private int fTextAntialias;
	private boolean fMode;
	private Transform fTransform;

	private GCState(GC gc, int flags) {
		this.fGc = gc;
		this.fFlags = flags;
	}

	public static GCState save(GC gc, int flags) {
		// For example, a mask of CLIPPING alone (32) becomes 33 here, so the advanced flag is
		// captured and restored along with the clipping.
		if (hasBit(flags, ALPHA, ANTIALIAS, BACKGROUNDPATTERN, CLIPPING, FOREGROUNDPATTERN, LINEATTRIBUTES,
				INTERPOLATION, TEXTANTIALIAS, TRANSFORM)) {
			// these can only be tested on 'advanced' graphics
			flags |= ADVANCED;
		}

		GCState state = new GCState(gc, flags);

		if ((flags & ADVANCED) != 0) {
			state.fAdvanced = gc.getAdvanced();
		}
		if ((flags & ALPHA) != 0) {
			state.fAlpha = gc.getAlpha();
		}
		if ((flags & ANTIALIAS) != 0) {
			state.fAntialias = gc.getAntialias();
		}
		if ((flags & BACKGROUND) != 0) {
			state.fBackground = gc.getBackground();
		}
		if ((flags & BACKGROUNDPATTERN) != 0) {
			state.fBackgroundPattern = gc.getBackgroundPattern();
		}
		if ((flags & CLIPPING) != 0) {
			state.fClipping = gc.getClipping();
		}
		if ((flags & FILLRULE) != 0) {
			state.fFillRule = gc.getFillRule();
		}
		if ((flags & FONT) != 0) {
			state.fFont = gc.getFont();
		}
		if ((flags & FOREGROUND) != 0) {
			state.fForeground = gc.getForeground();
		}
		if ((flags & FOREGROUNDPATTERN) != 0) {
			state.fForegroundPattern = gc.getForegroundPattern();
		}
		if ((flags & INTERPOLATION) != 0) {
			state.fInterpolation = gc.getInterpolation();
		}
		if ((flags & LINEATTRIBUTES) != 0) {
			state.fLineAttributes = gc.getLineAttributes();
		}
		if ((flags & LINECAP) != 0) {
			state.fLineCap = gc.getLineCap();
		}
		if ((flags & LINEDASHS) != 0) {
			state.fLineDashs = gc.getLineDash();
		}
		if ((flags & LINEJOIN) != 0) {
			state.fLineJoin = gc.getLineJoin();
		}
		if ((flags & LINESTYLE) != 0) {
			state.fLineStyle = gc.getLineStyle();
		}
		if ((flags & LINEWIDTH) != 0) {
			state.fLineWidth = gc.getLineWidth();
		}
		if ((flags & TEXTANTIALIAS) != 0) {
			state.fTextAntialias = gc.getTextAntialias();
		}
		if ((flags & TRANSFORM) != 0) {
			// The Transform is a native resource owned by this state. getTransform fills it with a
			// copy of the current matrix, and restore releases it.
			state.fTransform = new Transform(gc.getDevice());
			gc.getTransform(state.fTransform);
		}
		if ((flags & MODE) != 0) {
			state.fMode = gc.getXORMode();
		}

		return state;
	}

	/**
	 * Returns true when mask shares at least one bit with flag or with any value in rest. Every
	 * value is tested without stopping early. For example, mask 384 tested against 32 and 2 gives
	 * false.
	 */
	private static boolean hasBit(int mask, int flag, int... rest) {
		boolean has = false;
		has |= (mask & flag) != 0;
		for (int value : rest) {
			has |= (mask & value) != 0;
		}
		return has;
	}

	public void restore() {
		if ((fFlags & ADVANCED) != 0) {
			// setAdvanced is called only when the saved value differs from the GC's current one;
			// otherwise the advanced mode is left untouched.
			if (fAdvanced != fGc.getAdvanced()) {
				fGc.setAdvanced(fAdvanced);
			}
		}
		if ((fFlags & ALPHA) != 0) {
			fGc.setAlpha(fAlpha);
		}
		if ((fFlags & ANTIALIAS) != 0) {
			fGc.setAntialias(fAntialias);
		}
		if ((fFlags & BACKGROUND) != 0) {
			fGc.setBackground(fBackground);
		}
		if ((fFlags & BACKGROUNDPATTERN) != 0) {
			fGc.setBackgroundPattern(fBackgroundPattern);
		}
		if ((fFlags & CLIPPING) != 0) {
			fGc.setClipping(fClipping);
		}
		if ((fFlags & FILLRULE) != 0) {
			fGc.setFillRule(fFillRule);
		}
		if ((fFlags & FONT) != 0) {
			fGc.setFont(fFont);
		}
		if ((fFlags & FOREGROUND) != 0) {
			fGc.setForeground(fForeground);
		}
		if ((fFlags & FOREGROUNDPATTERN) != 0) {
			fGc.setForegroundPattern(fForegroundPattern);
		}
		if ((fFlags & INTERPOLATION) != 0) {
			fGc.setInterpolation(fInterpolation);
		}
		if ((fFlags & LINEATTRIBUTES) != 0) {
			fGc.setLineAttributes(fLineAttributes);
		}
		if ((fFlags & LINECAP) != 0) {
			fGc.setLineCap(fLineCap);
		}
		if ((fFlags & LINEDASHS) != 0) {
			fGc.setLineDash(fLineDashs);
		}
		if ((fFlags & LINEJOIN) != 0) {
			fGc.setLineJoin(fLineJoin);
		}
		if ((fFlags & LINESTYLE) != 0) {
			fGc.setLineStyle(fLineStyle);
		}
		if ((fFlags & LINEWIDTH) != 0) {
			fGc.setLineWidth(fLineWidth);
		}
		if ((fFlags & TEXTANTIALIAS) != 0) {
			fGc.setTextAntialias(fTextAntialias);
		}
		if ((fFlags & TRANSFORM) != 0) {
			// The transform is applied at most once. After setTransform, the copy is disposed and
			// cleared, so a later restore skips it and the GC keeps whatever transform it has at
			// that point.
			if (fTransform != null && !fTransform.isDisposed()) {
				fGc.setTransform(fTransform);
				fTransform.dispose();
				fTransform = null;
			}
		}
		if ((fFlags & MODE) != 0) {
			fGc.setXORMode(fMode);
		}
	}

	public boolean isAdvanced() {
		// Each getter asserts that its bit was in the saved mask, because an unrequested attribute
		// would just return a default of 0, false or null. Since save adds ADVANCED automatically,
		// isAdvanced also passes when only ALPHA, for example, was requested.
		Assert.isTrue((fFlags & ADVANCED) != 0);
		return fAdvanced;
	}

	public int getAlpha() {
		Assert.isTrue((fFlags & ALPHA) != 0);
		return fAlpha;
	}

	public int getAntialias() {
		Assert.isTrue((fFlags & ANTIALIAS) != 0);
		return fAntialias;
	}

	public Color getBackground() {
		Assert.isTrue((fFlags & BACKGROUND) != 0);
		return fBackground;
	}

	public Pattern getBackgroundPattern() {
		Assert.isTrue((fFlags & BACKGROUNDPATTERN) != 0);
		return fBackgroundPattern;
	}

	public Rectangle getClipping() {
		Assert.isTrue((fFlags & CLIPPING) != 0);
		return fClipping;
	}

	public int getFillRule() {
		Assert.isTrue((fFlags & FILLRULE) != 0);
		return fFillRule;
	}

	public Font getFont() {
		Assert.isTrue((fFlags & FONT) != 0);
		return fFont;
	}

	public Color getForeground() {
		Assert.isTrue((fFlags & FOREGROUND) != 0);
		return fForeground;
	}

	public Pattern getForegroundPattern() {
		Assert.isTrue((fFlags & FOREGROUNDPATTERN) != 0);
		return fForegroundPattern;
	}

	public int getInterpolation() {
		Assert.isTrue((fFlags & INTERPOLATION) != 0);
		return fInterpolation;
	}

	public LineAttributes getLineAttributes() {
		Assert.isTrue((fFlags & LINEATTRIBUTES) != 0);
		return fLineAttributes;
	}

	public int getLineCap() {
		Assert.isTrue((fFlags & LINECAP) != 0);
		return fLineCap;
	}

	public int[] getLineDashs() {
		Assert.isTrue((fFlags & LINEDASHS) != 0);
		return fLineDashs;
	}

	public int getLineJoin() {
		Assert.isTrue((fFlags & LINEJOIN) != 0);
		return fLineJoin;
	}

	public int getLineStyle() {
		Assert.isTrue((fFlags & LINESTYLE) != 0);
		return fLineStyle;
	}

	public int getLineWidth() {
		Assert.isTrue((fFlags & LINEWIDTH) != 0);
		return fLineWidth;
	}

	public int getTextAntialias() {
		Assert.isTrue((fFlags & TEXTANTIALIAS) != 0);
		return fTextAntialias;
	}

	public boolean isMode() {
		Assert.isTrue((fFlags & MODE) != 0);
		return fMode;
	}

}
