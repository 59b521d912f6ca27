/*
 * Shared icon sources for the Gantt view. Each constant joins the bundle id and the image folder
 * with one file name and resolves it through ImageSource.fromBundleImage when the class loads.
 * Covered are reset view, show today, show overview, zoom in, zoom out and zoom to selection.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class GanttImagePool extends DojoObject {

	private static final String _BUNDLE_ID= "com.ibm.team.apt.web.ui"; //$NON-NLS-1$
	
	/**
	 * Folder path inside the bundle, ending with a slash so that file names can be appended
	 * directly.
	 */
	private static final String _BASE= "internal/common/viewer/plan/gantt/images/"; //$NON-NLS-1$

	public static ImageSource RESET_VIEW= ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "rstview_co.gif"); //$NON-NLS-1$
	
	public static ImageSource SHOW_TODAY= ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "showtoday_co.gif"); //$NON-NLS-1$

	public static ImageSource SHOW_OVERVIEW= ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "develop_line_obj.gif"); //$NON-NLS-1$

	
	public static ImageSource ZOOM_IN= ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "zoomin_co.gif"); //$NON-NLS-1$
	
	public static ImageSource ZOOM_OUT= ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "zoomout_co.gif"); //$NON-NLS-1$
	
	public static ImageSource ZOOM_TO_SELECTION= ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "zoomtoselect_co.gif"); //$NON-NLS-1$

}
