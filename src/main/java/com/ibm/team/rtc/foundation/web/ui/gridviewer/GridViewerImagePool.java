/*
 * Holds the shared image sources for the column collapse and expand icons, loaded from this
 * bundle's gridviewer images folder.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

@SuppressWarnings("all")
public class GridViewerImagePool extends DojoObject {
	private static final String _BUNDLE_ID = "com.ibm.team.rtc.foundation.web.ui";

	private static final String _BASE = "gridviewer/images/";

	public static ImageSource COLLAPSE_COLUMN = ImageSource.fromBundleImage(GridViewerImagePool._BUNDLE_ID, GridViewerImagePool._BASE + "collapse_column.gif");

	public static ImageSource EXPAND_COLUMN = ImageSource.fromBundleImage(GridViewerImagePool._BUNDLE_ID, GridViewerImagePool._BASE + "expand_column.gif");
}
