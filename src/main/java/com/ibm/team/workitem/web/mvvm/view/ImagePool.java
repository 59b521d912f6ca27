/*
 * Shared image sources for the work item views, each built from one bundle ID and a path under one
 * images folder.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ImagePool extends DojoObject {

	private static final String _BUNDLE_ID = "com.ibm.team.workitem.web";
	private static final String _BASE = "mvvm/view/images/";

	/**
	 * Each path joins _BASE and a file name, so _BASE + "more.png" gives
	 * "mvvm/view/images/more.png" within the bundle.
	 */
	public static ImageSource MORE_BUTTON = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "more.png");
	public static ImageSource UP_ARROW = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "arrow-up.png");
	public static ImageSource DOWN_ARROW = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "arrow-down.png");
	public static ImageSource COMMENT_REPLY = ImageSource.fromBundleImage(_BUNDLE_ID, _BASE + "reply.gif");
}
