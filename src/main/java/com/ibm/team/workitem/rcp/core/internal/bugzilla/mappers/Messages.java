/*
 * Supplies localized strings to the mappers. NLS fills the public static fields from the bundle
 * when the class loads, and getString looks up keys at run time, either from the default bundle or
 * through a LocalizationContext.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.messages"; //$NON-NLS-1$
	public static String BugzillaMapping_EXCEPTION_PARSING_MAPPING;
	public static String BugzillaMapping_MAPPING_HELP;
	public static String BugzillaMapping_UNUSED_VALUE_MAPPING;
	public static String EnumerationMapper_ATTRIBUTE_WAS_VALUE;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * A missing key returns the key wrapped in exclamation marks instead of throwing; for example,
	 * "Foo" gives "!Foo!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
	
	/**
	 * A null context falls back to the default bundle; otherwise the lookup is handed to the
	 * context with this class and the bundle name.
	 */
	public static String getString(LocalizationContext context, String key) {
		if (context == null)
			return getString(key);
		else
			return context.getString(Messages.class, BUNDLE_NAME, key);
	}

}
