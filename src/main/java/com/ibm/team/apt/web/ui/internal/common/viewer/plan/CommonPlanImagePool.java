/*
 * Holds shared image sources for plan viewers, each resolved from the web UI bundle under one
 * images folder, so PROGRESS points at progress.gif in that folder. AttributeCell falls back to
 * EMPTY when an icon has no URL.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class CommonPlanImagePool extends DojoObject {
	
	private static final String _BUNDLE_ID = "com.ibm.team.apt.web.ui";
	private static final String _BASE = "internal/common/viewer/plan/images/";

	/**
	 * These fields are public and not final, so reassigning one changes the image for every later
	 * user.
	 */
	public static ImageSource PROGRESS = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "progress.gif");
	public static ImageSource EMPTY = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "empty.gif");
	public static ImageSource MENU_CUE_URL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "menu_cue.gif");
	public static ImageSource MENU_CUE_HOVER_URL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "menu_cue_hover.gif");
	public static ImageSource INFO_ICON_URL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "info_ovr.gif");
    public static ImageSource WARNING_OVR_URL =  ImageSource.fromBundleImage(_BUNDLE_ID, _BASE +"warning_ovr.gif");
	public static ImageSource COMPLETE_OVR_URL = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "complete_ovr.gif");
	
	/**
	 * Outplace markers come in plan and group forms, and each form has a white variant.
	 */
	public static ImageSource MARKER_OUTPLACE_PLAN = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "marker_outplace_plan.png");
	public static ImageSource MARKER_OUTPLACE_GROUP = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "marker_outplace_group.png");
	public static ImageSource MARKER_OUTPLACE_PLAN_WHITE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "marker_outplace_plan_white.png");
	public static ImageSource MARKER_OUTPLACE_GROUP_WHITE = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "marker_outplace_group_white.png");
	
	public static ImageSource DISCUSSION_ICON = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "chat_nav.gif");
	public static ImageSource EXPORT_TO_CSV = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "export-to-csv.gif");
}
