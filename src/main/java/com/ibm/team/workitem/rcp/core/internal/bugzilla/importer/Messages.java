/*
 * Holds the importer's localized strings. The static block first lets NLS assign each public
 * String field the bundle entry whose key matches the field name. It then loads the same bundle as
 * a ResourceBundle for lookups by key at run time. The private constructor prevents instances.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.importer;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.core.internal.bugzilla.importer.messages"; //$NON-NLS-1$
	
	public static String BugzillaBugNumbersResolver_RESOLVING_WORK_ITEM_IDS;
	
	public static String DataCopier_ATTRIBUTE_IMPORTED_FROM;
	public static String DataCopier_ATTRIBUTE_LAST_CHANGE;
	public static String DataCopier_ATTRIBUTE_ORIGIN;
	public static String DataCopier_BUGZILLA_ID;
	public static String DataCopier_IMPORT_COMMENT;
	public static String DataCopier_MULTIPLE_PARENT;
	
	public static String DependenciesResolver_ATTRIBUTE_BLOCKS;
	public static String DependenciesResolver_ATTRIBUTE_DEPENDS_ON;
	public static String DependenciesResolver_ATTRIBUTE_DUPLICATE_OF;
	public static String DependenciesResolver_ATTRIBUTE_DUPLICATES;
	public static String DependenciesResolver_ATTRIBUTE_PARENT; 
	public static String DependenciesResolver_ATTRIBUTE_CHILDREN;
	public static String DependenciesResolver_ATTRIBUTE_RELATED;
	
	private static final ResourceBundle RESOURCE_BUNDLE;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	private Messages() {
	}
	
	/**
	 * Returns the string denoted by the given key, or the key enclosed
	 * in '!' if the key is missing.
	 */
	public static String getString(String key) {
		// A key absent from the bundle yields the key wrapped in exclamation marks, such as
		// "!Foo!", instead of an exception.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	public static String getString(LocalizationContext context, String key)
	{
		// Without a context the default bundle lookup is used; otherwise the context resolves the
		// key against the same bundle name.
		if(context == null)
		{
			return getString(key);
		}
		else
		{
			return context.getString(Messages.class, BUNDLE_NAME, key);
		}
	}	
}
