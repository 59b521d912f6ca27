/*
 * Snapshots chosen attributes of an SWT GC and writes them back later. The caller picks attributes
 * with a bit mask. save reads only the flagged attributes, restore writes back only those, and
 * each getter asserts that its flag was saved. Attributes that need advanced graphics force the
 * ADVANCED bit. That makes restore first return advanced mode to its saved value before applying
 * them. A saved transform is a native resource owned by the state: restore disposes it, so only
 * the first restore re-applies the transform.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;

/**
 * Provides the capability to save and restore the state of a GC object.
 *
 * Does not support complex objects like an image or path.
 */
public class GCState {

    /**
     * Each constant is a distinct bit; combine them with | to select several attributes.
     */
    public static final int ADVANCED = (1 << 0);
    public static final int ALPHA = (1 << 1);
    public static final int ANTIALIAS = (1 << 2);
    public static final int BACKGROUND = (1 << 3);
    public static final int BACKGROUNDPATTERN = (1 << 4);
    public static final int CLIPPING = (1 << 5);
    public static final int FILLRULE = (1 << 6);
    public static final int FONT = (1 << 7);
    public static final int FOREGROUND = (1 << 8);
    public static final int FOREGROUNDPATTERN = (1 << 9);
    public static final int INTERPOLATION = (1 << 10);
    public static final int LINEATTRIBUTES = (1 << 11);
    public static final int LINECAP = (1 << 12);
    public static final int LINEDASHS = (1 << 13);
    public static final int LINEJOIN = (1 << 14);
    public static final int LINESTYLE = (1 << 15);
    public static final int LINEWIDTH = (1 << 16);
    public static final int TEXTANTIALIAS = (1 << 17);
    public static final int MODE = (1 << 18);
    public static final int TRANSFORM = (1 << 19);

    /**
     * COLORS is 8 | 256 = 264; FONT_COLORS adds FONT (128), giving 392.
     */
    public static final int COLORS = BACKGROUND | FOREGROUND;
    public static final int FONT_COLORS = FONT | COLORS;

    private final GC fGc;
    /**
     * The final mask, including ADVANCED when save forced it; restore and the getters test against
     * this value.
     */
    private final int fFlags;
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
        fGc = gc;
        fFlags = flags;
    }

    public static GCState save(GC gc, int flags) {
        // For example, flags = ALPHA (2) becomes 3, so advanced mode is also saved. FILLRULE,
        // LINECAP and the other plain attributes do not trigger this.
        if (GCState.hasBit(flags, ALPHA, ANTIALIAS, BACKGROUNDPATTERN, CLIPPING, FOREGROUNDPATTERN, LINEATTRIBUTES, INTERPOLATION, TEXTANTIALIAS, TRANSFORM)) {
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
            // A new Transform is allocated because getTransform fills an existing object; it stays
            // allocated until restore disposes it.
            state.fTransform = new Transform(gc.getDevice());
            gc.getTransform(state.fTransform);
        }
        if ((flags & MODE) != 0) {
            state.fMode = gc.getXORMode();
        }

        return state;
    }

    /**
     * ORs the test over the first flag and every extra flag, so the result is true when any one of
     * them is set in the mask.
     */
    private static boolean hasBit(int mask, int flag, int... rest) {
        boolean has = false;
        has |= ((mask & flag) != 0);
        for (int other : rest) {
            has |= ((mask & other) != 0);
        }
        return has;
    }

    public void restore() {
        // Advanced mode is handled first and only when it differs, so the advanced-only attributes
        // after it are applied with the saved mode already in place.
        if ((fFlags & ADVANCED) != 0 && fAdvanced != fGc.getAdvanced()) {
            fGc.setAdvanced(fAdvanced);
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
            // The clip is put back as a rectangle, the form save read it in.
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
        // After the first restore the transform is disposed and nulled, so a second restore leaves
        // the GC's transform as it is.
        if ((fFlags & TRANSFORM) != 0 && fTransform != null && !fTransform.isDisposed()) {
            fGc.setTransform(fTransform);
            fTransform.dispose();
            fTransform = null;
        }
        if ((fFlags & MODE) != 0) {
            fGc.setXORMode(fMode);
        }
    }

    /**
     * Each getter fails through Assert.isTrue when its attribute was not in the saved mask.
     * isAdvanced also works when ADVANCED was forced by save.
     */
    public boolean isAdvanced() {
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
