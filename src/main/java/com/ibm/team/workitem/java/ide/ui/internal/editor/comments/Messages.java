/*
 * Holds localized strings for the hyperlink handlers. The static initializer has NLS fill each
 * public static String field from the messages bundle entry whose key equals the field name, so a
 * field and its bundle key must be renamed together.
 */
package com.ibm.team.workitem.java.ide.ui.internal.editor.comments;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.java.ide.ui.internal.editor.comments.messages"; //$NON-NLS-1$

	/**
	 * Private because the class only serves as a holder of static fields.
	 */
	private Messages() {
		// Do not instantiate
	}

	public static String BreakpointPropertiesHyperlinkHandler_EXCEPTION_DETERMINING_TYPE;
	public static String BreakpointPropertiesHyperlinkHandler_OPENING_BREAKPOINT_PROPERTIES;

	public static String CompilationUnitHyperlinkHandler_ERROR;
	public static String CompilationUnitHyperlinkHandler_EXCEPTION_WHILE_FOLLOWING_LINK;
	public static String CompilationUnitHyperlinkHandler_INFORMATION;
	public static String CompilationUnitHyperlinkHandler_OPENING_JAVA_ELEMENT;
	public static String CompilationUnitHyperlinkHandler_SOURCE_NOT_FOUND;

	public static String JavaElementHyperlinkHandler_EXCEPTION_OPENING_JAVAELEMENT;
	public static String JavaElementHyperlinkHandler_EXCEPTION_RESOLVING_JAVAELEMENT;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
