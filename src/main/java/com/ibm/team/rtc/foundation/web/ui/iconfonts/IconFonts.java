/*
 * Names icon CSS classes as string constants, so callers can refer to icons by field instead of by
 * literal class name. The constants cover files by content kind and actions such as download,
 * delete, comment, reopen, expand or collapse all, and sort direction.
 */
package com.ibm.team.rtc.foundation.web.ui.iconfonts;

import com.ibm.jdojo.lang.DojoObject;

public class IconFonts extends DojoObject {

	public static String ZIPPED_FILE = "icon-file-zipped";
	public static String VIDEO_FILE = "icon-file-video";
	public static String IMAGE_FILE = "icon-file-image";
	public static String PRESENTATION_FILE = "icon-file-presentation";
	public static String SPREADSHEET_FILE = "icon-file-spreadsheet";
	public static String TEXT_FILE = "icon-file-text";
	public static String GENERIC_FILE = "icon-file-generic";
	public static String DOWNLOAD = "icon-download";
	public static String DELETE = "icon-delete";
	public static String COMMENT = "icon-comment";
	public static String REOPEN = "icon-status-reopen";
	public static String COLLAPSE_ALL = "icon-arrow-collapseall";
	public static String EXPAND_ALL = "icon-arrow-expandall";
	public static String SORT_ASC = "icon-sort-ascending";
	public static String SORT_DESC = "icon-sort-descending";

}
