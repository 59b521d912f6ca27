/*
 * Builds a fixed set of shared image handles once, when the class loads, for toolbar and status
 * icons. Each one points at a gif under the same relative folder of the same bundle; for example,
 * ADD refers to ui/internal/images/add.gif in that bundle.
 */
package com.ibm.team.workitem.web.process.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ProcessImagePool extends DojoObject
{
	private final static String _BUNDLE_ID = "com.ibm.team.workitem.web.process";  //$NON-NLS-1$
	private static final String _BASE = "ui/internal/images/"; //$NON-NLS-1$
	public static ImageSource ADD = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "add.gif"); //$NON-NLS-1$
	public static ImageSource EDIT = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "edit.gif"); //$NON-NLS-1$
	/**
	 * The DELETE handle uses the file remove.gif, not a file named after the field.
	 */
	public static ImageSource DELETE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "remove.gif"); //$NON-NLS-1$
	public static ImageSource MOVE_UP = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "up.gif"); //$NON-NLS-1$
	public static ImageSource MOVE_DOWN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "down.gif"); //$NON-NLS-1$	
	public static ImageSource SCRIPT = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "script_obj.gif"); //$NON-NLS-1$
	public static ImageSource EMPTY = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "empty.gif"); //$NON-NLS-1$
	public static ImageSource WARNING_OVER = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "warning_ovr.gif"); //$NON-NLS-1$
	
}
