/*
 * Holds shared grid viewer images, each resolved from a file under _BASE in the bundle named by
 * _BUNDLE_ID; each is created once, when the class loads.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ImagePool extends DojoObject {
	private static final String _BUNDLE_ID="com.ibm.team.rtc.foundation.web.ui";
	private static final String _BASE="gridviewer/images/";
	/**
	 * Each path joins _BASE and the file name, so this one becomes
	 * "gridviewer/images/collapse_column.gif" within the bundle.
	 */
	public static ImageSource COLLAPSE_COLUMN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"collapse_column.gif");
	public static ImageSource CURSOR_GRAB = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"cursor-grab.png");
	public static ImageSource DROPDOWN_MENU_ARROW = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"dropdown-menu-arrow.png");
	public static ImageSource ERROR_BGND = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"error-bgnd.png");
	public static ImageSource EXPAND_COLUMN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"expand_column.gif");
	public static ImageSource MENU_ARROW_HOV = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"menu-arrow-hov.gif");
	public static ImageSource MENU_ARROW = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"menu-arrow.gif");
}
