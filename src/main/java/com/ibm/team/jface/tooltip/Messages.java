/*
 * Supplies the localized strings for the tooltip classes in this package; the static initializer
 * has NLS fill each public static String field from the named bundle by matching field name to
 * key.
 */
package com.ibm.team.jface.tooltip;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
	/**
	 * Each field below is filled from the key with the same name in this bundle, so renaming a
	 * field needs its key renamed too.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.jface.tooltip.messages"; //$NON-NLS-1$

	public static String BrowserTooltipSupport_PERMISSION_DENIED;

	public static String EditorTooltipSupport_COULD_NOT_CREATE_CONTENT;
	public static String EditorTooltipSupport_CREATING_CONTENT;
	public static String EditorTooltipSupport_CREATING_MARKUP;
	/**
	 * Bound with the one-based position and the size, so position 0 of 5 items fills in 1 and 5.
	 */
	public static String EditorTooltipSupport_SHOWING_N_OF_M;

	public static String SlideoutSupport_AWAIT_SHELL_DEACTIVATION;
	public static String SlideoutSupport_COMPUTING_SLIDEOUT_CONTENT;
	public static String SlideoutSupport_N_OF_M;
	public static String SlideoutSupport_PROCESSING;
	public static String SlideoutSupport_SELECTION_UNKNOWN_TYPE;
	public static String SlideoutSupport_SHOW_SLIDEOUT;

	public static String TooltipSupport_N_OF_M;
	public static String TooltipSupport_PROCESSING;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is ever made.
	 */
	private Messages() {
	}

}
