/*
 * Data attribute names put on generated anchors: a marker identifying autolinks, and the text and
 * URL used to recognise unchanged ones.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.lang.DojoObject;

public class LinkDetectionDataAttributes extends DojoObject {

	public static final String AUTO_LINK_ATTRIBUTE = "data-cke-rtc-autolink"; //$NON-NLS-1$
	public static final String AUTO_LINK_ATTRIBUTE_TEXT = "data-cke-rtc-autolink-text"; //$NON-NLS-1$
	public static final String AUTO_LINK_ATTRIBUTE_URL = "data-cke-rtc-autolink-url"; //$NON-NLS-1$
}
