/*
 * Builds the shared set of icon references for the process-configuration pages. Each reference is
 * made once, when the class is initialized, by pairing one bundle id with a relative image path.
 * Action and process-area icons come from the process images folder, while component, stream, file
 * and other item icons mostly come from the general icons folder.
 */
package com.ibm.team.scm.web.ui.internal.process;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ProcessImagePool extends DojoObject {
	/**
	 * These are compile-time constants, so the concatenations below see their values whatever the
	 * order of the fields.
	 */
	private static final String _BUNDLE_ID= "com.ibm.team.scm.web";
	
	private static final String _BASE = "ui/internal/process/images/";
	/**
	 * Each path below is one of these two folders plus a file name. For example, _BASE with
	 * add.gif gives ui/internal/process/images/add.gif in the bundle.
	 */
	private static final String _SCMBASE = "graphics/icons/";

	public static ImageSource ADD = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "add.gif");
	public static ImageSource EDIT = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"edit.gif");
	public static ImageSource DELETE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"delete.gif");
	public static ImageSource COPY = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"copy.gif");
	public static ImageSource PROJECT_AREA = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"projectarea_obj.gif");
	public static ImageSource TEAM_AREA = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"teamarea_obj.gif");
    public static ImageSource INFO = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"info.gif");
    
    public static ImageSource EMPTY = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"empty.gif");
    public static ImageSource USER = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"user_obj.gif");
    public static ImageSource COMPONENT = ImageSource.fromBundleImage(_BUNDLE_ID, _SCMBASE +"component_obj.png");
    /**
     * The owner-specific component icons (project area, team area, personal) come from the process
     * folder, while the plain component icon above comes from the general one.
     */
    public static ImageSource COMPONENT_PA = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"Component_project_area.gif");
    public static ImageSource COMPONENT_TA = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"Component_team_area.gif");
    public static ImageSource COMPONENT_PERSONAL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"Component_personal.gif");
    public static ImageSource STREAM = ImageSource.fromBundleImage(_BUNDLE_ID, _SCMBASE + "stream_obj.png");
    public static final ImageSource FOLDER = ImageSource.fromBundleImage(_BUNDLE_ID, _SCMBASE + "fldr_obj.gif");
    public static ImageSource FILE = ImageSource.fromBundleImage(_BUNDLE_ID, _SCMBASE + "file_obj.gif");
    public static ImageSource SYM_LINK = ImageSource.fromBundleImage(_BUNDLE_ID, _SCMBASE + "symbolic_link.gif");
    public static ImageSource WARNING = ImageSource.fromBundleImage(_BUNDLE_ID, _SCMBASE + "warning_obj.gif");
    public static ImageSource EXT_ATTR_EDITABLE = ImageSource.fromBundleImage(_BUNDLE_ID, _SCMBASE + "ext_attr_editable.gif");
}
