/*
 * Holds the localized strings used by the preview adapters and generators, among others. The
 * static initializer has NLS fill each public static field from the properties bundle named by
 * BUNDLE_NAME.
 */
package com.ibm.team.collaboration.internal.java.ui;

import org.eclipse.osgi.util.NLS;

/**
 * String constants for Java integration
 * 
 */
public final class CollaborationMessages extends NLS {

	/**
	 * Base name of the properties bundle; it must match where the bundle lives for the fields to
	 * be filled.
	 */
	private static final String BUNDLE_NAME =   "com.ibm.team.collaboration.internal.java.ui.CollaborationMessages"; //$NON-NLS-1$

	/**
	 * Field names are the lookup keys, so renaming a field also requires renaming its key in the
	 * properties file.
	 */
	public static String FileDomainAdapter_0;
	public static String FileHTMLGenerator_0;
	public static String FileHTMLGenerator_1;
	public static String FileHTMLGenerator_2;
	public static String JavaElementDomainAdapter_1;
	public static String JavaElementHTMLGenerator_0;
	public static String JavaElementHTMLGenerator_1;
	public static String JavaElementHTMLGenerator_2;
	public static String JavaElementHTMLGenerator_3;
	public static String JavaElementHTMLGenerator_4;
	public static String JavaElementHTMLGenerator_5;
	public static String JavaHandleCollaborationUrlHandler_1;
	public static String JavaHandleCollaborationUrlHandler_2;
	public static String QualifiedJavaElementUriHandler_0;
	public static String QualifiedJavaElementUriHandler_1;
	public static String StacktraceCollaborationUrlHandler_1;
	public static String StacktraceCollaborationUrlHandler_2;

	static {

		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CollaborationMessages.class);
	}

	/**
	 * Private constructor, since the class only carries static fields.
	 */
	private CollaborationMessages() {}	
}
