/*
 * Holds shared image sources, each resolved from one bundle id and one image folder inside that
 * bundle.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class EditorConfigImagePool  extends DojoObject {

	private static final String _BUNDLE_ID = "com.ibm.team.apt.web.ui"; //$NON-NLS-1$
	private static final String _BASE = "internal/editor/config/images/"; //$NON-NLS-1$
	
	/**
	 * Each constant appends a file name to _BASE; for example, ADD loads
	 * internal/editor/config/images/add.gif from the bundle com.ibm.team.apt.web.ui.
	 */
	public static ImageSource ADD = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"add.gif"); //$NON-NLS-1$
	public static ImageSource MOVE_UP = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"move_up.gif"); //$NON-NLS-1$
	public static ImageSource MOVE_DOWN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"move_down.gif"); //$NON-NLS-1$
	public static ImageSource REMOVE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"remove.gif"); //$NON-NLS-1$
	public static ImageSource MOVE_BELOW = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"move_item_below.gif"); //$NON-NLS-1$
	public static ImageSource MOVE_INTO = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE+"move_item_into.gif"); //$NON-NLS-1$

}
