/*
 * Holds the localized strings of the tooltip package; the static initializer has NLS fill each
 * public static String field from the bundle entry with the same name.
 */
package com.ibm.team.jface.internal.tooltip;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.jface.internal.tooltip.messages"; //$NON-NLS-1$

	public static String FocusTooltip_CLOSE;

	public static String FocusTooltip_OPEN;

	public static String HoverTooltip_PRESS_F2_FOCUS;

	public static String MarkupJob_NO_MARKUP;

	public static String MarkupJob_TOOLTIP;

	public static String NavigatorFocusTooltip_NEXT;

	public static String NavigatorFocusTooltip_PREVIOUS;

	public static String Slideout_CLOSE;

	public static String Slideout_N_UNREAD;

	public static String Slideout_NEXT;

	public static String Slideout_OPEN;

	public static String Slideout_PREVIOUS;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields are used, so no instances are created.
	 */
	private Messages() {
	}
}
