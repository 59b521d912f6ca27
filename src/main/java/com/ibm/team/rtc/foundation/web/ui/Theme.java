/*
 * Publishes CSS class names as shared constants so elements can be styled with the border, note
 * and label classes.
 */
package com.ibm.team.rtc.foundation.web.ui;

import com.ibm.jdojo.lang.DojoObject;

public abstract class Theme extends DojoObject {
	
	public static final String border = "com-ibm-team-rtc-foundation-web-ui-border"; //$NON-NLS-1$
	public static final String note = "com-ibm-team-rtc-foundation-web-ui-note"; //$NON-NLS-1$
	public static final String label = "com-ibm-team-rtc-foundation-web-ui-label"; //$NON-NLS-1$

}
