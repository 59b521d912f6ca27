/*
 * Holds colour helpers for SWT RGB values: shifting a colour toward another by a percentage,
 * blending two colours by a ratio, and identifying the desktop theme. Theme detection works from
 * two parallel tables of known system colours, both indexed by the THEME_ constants, which the
 * static initializer fills for all eight indices.
 */
package com.ibm.team.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Utilities for computing and manipulating colours.
 */
public class ColorUtils {

	/**
	 * List-selection colour for each theme, indexed by the THEME_ constants; read together with
	 * WIDGET_BACKGROUND at the same index.
	 */
	private static final RGB[] LIST_SELECTION = new RGB[8];

	public static final int THEME_IX_GTK = 6;

	public static final int THEME_IX_MOTIF = 7;

	public static final int THEME_OSX_AQUA = 4;

	public static final int THEME_OSX_GRA = 5;

	public static final int THEME_WN_CLSC = 3;

	public static final int THEME_XP_BLUE = 0;

	public static final int THEME_XP_OLIV = 2;

	public static final int THEME_XP_SILV = 1;

	/**
	 * Widget-background colour for each theme. XP blue and XP olive share a value here, so only
	 * the list-selection colour tells those two apart.
	 */
	private static final RGB[] WIDGET_BACKGROUND = new RGB[8];

	static {
		/* 0: XP default blue theme */
		LIST_SELECTION[THEME_XP_BLUE] = new RGB(49, 106, 197);
		WIDGET_BACKGROUND[THEME_XP_BLUE] = new RGB(236, 233, 216);
		/* 1: XP default silver theme */
		LIST_SELECTION[THEME_XP_SILV] = new RGB(178, 180, 191);
		WIDGET_BACKGROUND[THEME_XP_SILV] = new RGB(224, 223, 227);
		/* 2: XP olive green theme */
		LIST_SELECTION[THEME_XP_OLIV] = new RGB(147, 160, 112);
		WIDGET_BACKGROUND[THEME_XP_OLIV] = new RGB(236, 233, 216);
		/* 3: 2K / XP classic theme */
		LIST_SELECTION[THEME_WN_CLSC] = new RGB(10, 36, 106);
		WIDGET_BACKGROUND[THEME_WN_CLSC] = new RGB(212, 208, 200);
		/* 4: OSX Aqua Theme */
		LIST_SELECTION[THEME_OSX_AQUA] = new RGB(181, 213, 255);
		WIDGET_BACKGROUND[THEME_OSX_AQUA] = new RGB(240, 240, 240);
		/* 5: OSX Graphite Theme */
		LIST_SELECTION[THEME_OSX_GRA] = new RGB(198, 198, 198);
		WIDGET_BACKGROUND[THEME_OSX_GRA] = new RGB(255, 255, 255);
		/* 6: GTK - Clearlooks */
		LIST_SELECTION[THEME_IX_GTK] = new RGB(138, 138, 160);
		WIDGET_BACKGROUND[THEME_IX_GTK] = new RGB(220, 218, 213);
		/* 7: MOTIF */
		LIST_SELECTION[THEME_IX_MOTIF] = new RGB(0, 0, 0);
		WIDGET_BACKGROUND[THEME_IX_MOTIF] = new RGB(196, 196, 196);
	}

	/**
	 * Shifts the colour toward white by the given percentage.
	 */
	public static RGB addColor(RGB color, float percentage) {
		return addColor(color, new RGB(255, 255, 255), percentage);
	}

	/**
	 * Moves each channel the given percentage of the way from color toward base, truncating to
	 * int. Example: red 100 toward base red 255 at 50 gives 100 + 155 * 0.5 = 177.5, stored as
	 * 177.
	 */
	public static RGB addColor(RGB color, RGB base, float percentage) {
		float percent100 = 100;
		// the difference between the base color and the input color.
		float redDif = (base.red - color.red) * (percentage / percent100);
		float greenDif = (base.green - color.green) * (percentage / percent100);
		float blueDif = (base.blue - color.blue) * (percentage / percent100);

		return new RGB((int) (color.red + redDif),
				(int) (color.green + greenDif), (int) (color.blue + blueDif));
	}

	/**
	 * Weighted average where ratio is the percentage taken from v1. Example: v1 = 200, v2 = 100,
	 * ratio = 30 gives (6000 + 7000) / 100 = 130. The result is capped at 255.
	 */
	private static int blend(int v1, int v2, int ratio) {
		int b = (ratio * v1 + (100 - ratio) * v2) / 100;
		return Math.min(255, b);
	}

	/**
	 * Blend two colors
	 * 
	 * @param c1
	 * @param c2
	 * @param ratio
	 * @return if ratio = 100 then return c1, if ratio = 0 then return c2
	 */
	public static RGB blend(RGB c1, RGB c2, int ratio) {
		int r = blend(c1.red, c2.red, ratio);
		int g = blend(c1.green, c2.green, ratio);
		int b = blend(c1.blue, c2.blue, ratio);
		return new RGB(r, g, b);
	}

	/**
	 * Returns the first index whose list-selection and widget-background colours both equal the
	 * current system colours.
	 */
	public static int getCurrentTheme() {
		RGB list_selection = Display.getDefault()
				.getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		RGB widget_background = Display.getDefault()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB();
		for (int index = 0; index < LIST_SELECTION.length; index++) {
			if (list_selection.equals(LIST_SELECTION[index])
					&& widget_background.equals(WIDGET_BACKGROUND[index])) {
				return index;
			}
		}
		// No table entry matched both colours, so XP blue is the default.
		return THEME_XP_BLUE;
	}
}
