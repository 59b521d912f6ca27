/*
 * Holds the CSS class names for aligned-text and clearfix layouts as constants, which View can
 * reach through its viewCss class field.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.lang.DojoObject;

public abstract class ViewCss extends DojoObject {
	public static final String alignedText = "com-ibm-team-rtc-foundation-web-ui-views-aligned-text";
	public static final String clearfix = "com-ibm-team-rtc-foundation-web-ui-views-clearfix";
}
