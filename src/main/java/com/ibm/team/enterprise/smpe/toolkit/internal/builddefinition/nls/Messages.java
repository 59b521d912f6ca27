/*
 * Binds each public static String field to the key of the same name in this package's messages
 * bundle. The bundle is loaded once, when the class is first initialized. Callers then read the
 * localized texts directly from these fields.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Fields are matched to bundle keys by exact name, so renaming or adding a field below needs
	 * the same change to the key in this bundle.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.nls.messages"; //$NON-NLS-1$

	public static String CBD_INVALID_ATTRIBUTE_NAME_INTERNAL;
	public static String CBD_INVALID_ATTRIBUTE_NAME_NONBLANK;
	public static String CBD_INVALID_ATTRIBUTE_NAME_NOTFOUND;
	public static String CBD_INVALID_ATTRIBUTE_NAME_NOTRSRVD;
	public static String CBD_INVALID_ATTRIBUTE_NAME_NOTVALID;
	public static String CBD_INVALID_ATTRIBUTE_NAME_PROPERTY;
	public static String CBD_INVALID_ATTRIBUTE_NAME_WHITESPC;
	public static String CBD_INVALID_ATTRIBUTE_VALUE_CONFLICT;
	public static String CBD_INVALID_ATTRIBUTE_VALUE_NONNULL;
	public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN;
	public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTCLEANUP;
	public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTDPYTYPE;
	public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTINTEGER;
	public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTLOADMTH;
	public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTNAMECON;
	public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTRESTORE;
	public static String CBD_INVALID_BUILDELEMENT;
    public static String CBD_INVALID_CONFIG_BORC_NAME;
    public static String CBD_INVALID_CONFIG_BORC_VALUE;
    public static String CBD_INVALID_CONFIG_ORCB_NAME;
    public static String CBD_INVALID_CONFIG_ORCB_VALUE;
	public static String CBD_TYPE_BORCBUILDPROPERTY;
	public static String CBD_TYPE_ORCBBUILDPROPERTY;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}

}
