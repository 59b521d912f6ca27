/*
 * Holds shared icon sources for the views, each built from one bundle id and a file path under
 * views/images/.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ImagePool extends DojoObject {
	private static final String _BUNDLE_ID = "com.ibm.team.rtc.foundation.web.ui";
	private static final String _BASE = "views/images/";
	/**
	 * Built once when the class loads; the fields are not final, so a reassignment changes the
	 * icon for every view that reads it.
	 */
	public static ImageSource
		TAG_DELETE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "tag-delete.png"), //$NON-NLS-1$
		REMOVE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "remove.gif"),  //$NON-NLS-1$
		ADD = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "add.gif"), //$NON-NLS-1$
		CLEAR = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "clear.gif"), //$NON-NLS-1$
		EDIT = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "edit.gif") //$NON-NLS-1$
		;
}
