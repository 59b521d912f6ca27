/*
 * Defines the four icons for project and team areas, in normal and archived form, all loaded from
 * one bundle and folder. TeamAreaComboPresentation chooses among them and compares their URIs to
 * detect archived areas.
 */
package com.ibm.team.apt.web.ui.internal.process;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public  class ProcessImagePool extends DojoObject {

	private static final String _BUNDLE_ID = "com.ibm.team.process.web"; //$NON-NLS-1$
	private static final String _BASE = "ui/internal/admin/projects/images/"; //$NON-NLS-1$

	/**
	 * The four icons differ only by file name, and archived detection relies on each having a
	 * distinct URI.
	 */
	public static ImageSource PROJECT_AREA = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "projectarea_obj.gif"); //$NON-NLS-1$
	public static ImageSource PROJECT_AREA_ARCHIVED = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "projectarea_archived_obj.gif"); //$NON-NLS-1$
	public static ImageSource TEAM_AREA = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "teamarea_obj.gif"); //$NON-NLS-1$
	public static ImageSource TEAM_AREA_ARCHIVED = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "teamarea_archived_obj.gif"); //$NON-NLS-1$

}
