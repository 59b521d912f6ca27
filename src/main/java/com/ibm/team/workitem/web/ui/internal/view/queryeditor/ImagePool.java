/*
 * Shared icon sources for the query editor, each built by ImageSource.fromBundleImage from one
 * bundle id and a path under one base folder.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * 
 * Common icons for the UI.
 */
public class ImagePool extends DojoObject {

	private static final String _BUNDLE_ID = "com.ibm.team.workitem.web"; //$NON-NLS-1$
	/**
	 * Relative image folder in the bundle; each constant appends its file name, for example the
	 * base plus close.gif.
	 */
	private static final String _BASE = "ui/internal/view/queryeditor/images/"; //$NON-NLS-1$
	
	/** Close */
	public static ImageSource CLOSE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "close.gif"); //$NON-NLS-1$
	
	/** Close hovered */
	public static ImageSource CLOSE_HOV = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "close-hov.gif"); //$NON-NLS-1$
	
	/** Built-in attribute */
	public static ImageSource ATTRIBUTE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "bult_in_att_obj.gif"); //$NON-NLS-1$
}
