package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import org.eclipse.swt.graphics.RGB;

/**
 * Reads the color of a colorize configuration. The value is stored as a CSS hex color,
 * "#rrggbb", the form in which the web planning editor shows it as well.
 */
public class QuickQueryColorUtil {

	private QuickQueryColorUtil() {
	}

	/**
	 * @return the color of a "#rrggbb" value (the '#' may be left out), or null when the value is
	 *         null or no such color
	 */
	public static RGB parseColor(String value) {
		if (value == null) {
			return null;
		}
		String hex = value.trim();
		if (hex.startsWith("#")) { //$NON-NLS-1$
			hex = hex.substring(1);
		}
		if (!hex.matches("[0-9a-fA-F]{6}")) { //$NON-NLS-1$
			return null;
		}
		int rgb = Integer.parseInt(hex, 16);
		return new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}
}
