/*
 * Holds the web UI's shared image handles, each created once when the class loads by joining one
 * bundle id, a folder prefix and a file name through ImageSource.fromBundleImage.
 */
package com.ibm.team.tpt.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class TPTImagePool extends DojoObject {
	/**
	 * Every image below is looked up in this one bundle, so changing it moves all of them at once.
	 */
	private static final String _BUNDLE_ID = "com.ibm.team.tpt.web.ui"; //$NON-NLS-1$

	/**
	 * Each prefix ends in a slash because file names are appended to it directly.
	 */
	private static final String _BASE = "allocation/internal/images/"; //$NON-NLS-1$
	private static final String _TAB_BASE = "allocation/internal/tab/images/"; //$NON-NLS-1$
	private static final String _TIMESHEET_BASE = "timesheet/internal/images/"; //$NON-NLS-1$
	private static final String _IMPEX_BASE= "impex/internal/plan/images/"; //$NON-NLS-1$

	/**
	 * For example, this resolves to "allocation/internal/tab/images/add.gif" in the bundle.
	 */
	public static ImageSource ADD_TAB = ImageSource.fromBundleImage(_BUNDLE_ID, _TAB_BASE + "add.gif"); //$NON-NLS-1$
	public static ImageSource ADD_ALLOCATION = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "create-date-range_co.gif"); //$NON-NLS-1$
	public static ImageSource DELETE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "delete.gif"); //$NON-NLS-1$
	public static ImageSource EDIT = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "edit.gif"); //$NON-NLS-1$
	public static ImageSource REMOVE_USER = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "remove_co.gif"); //$NON-NLS-1$
	public static ImageSource COMPLETE_OVR = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "complete_ovr.gif"); //$NON-NLS-1$
	/**
	 * This shares the file name delete.gif with DELETE but reads from the timesheet folder, so the
	 * two can be different images.
	 */
	public static ImageSource TIMESHEET_DELETE = ImageSource.fromBundleImage(_BUNDLE_ID, _TIMESHEET_BASE + "delete.gif"); //$NON-NLS-1$
	public static ImageSource TIME_CODE = ImageSource.fromBundleImage(_BUNDLE_ID, _TIMESHEET_BASE + "timecode.gif"); //$NON-NLS-1$
	public static ImageSource OUT_OF_OFFICE = ImageSource.fromBundleImage(_BUNDLE_ID, _TIMESHEET_BASE + "outofoffice_obj.gif"); //$NON-NLS-1$
	public static ImageSource SEPARATOR = ImageSource.fromBundleImage(_BUNDLE_ID, _TIMESHEET_BASE + "separator.gif"); //$NON-NLS-1$

	/**
	 * The import and export icons come from the impex folder.
	 */
	public static ImageSource MSPIMPORT = ImageSource.fromBundleImage(_BUNDLE_ID, _IMPEX_BASE + "mspimport.gif"); //$NON-NLS-1$
	public static ImageSource MSPEXPORT= ImageSource.fromBundleImage(_BUNDLE_ID, _IMPEX_BASE + "mspexport.gif"); //$NON-NLS-1$


}
