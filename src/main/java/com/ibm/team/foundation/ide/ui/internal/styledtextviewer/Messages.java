/*
 * Holds the localized strings for this package. The static initializer has NLS fill each public
 * static String field from the properties bundle named by BUNDLE_NAME, matching each key to the
 * field with the same name.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.foundation.ide.ui.internal.styledtextviewer.messages"; //$NON-NLS-1$
	/**
	 * Each field name must match a key in the bundle. If a key is missing, NLS stores a
	 * missing-message text in the field instead of leaving it null.
	 */
	public static String AnnotationHover_MULTIPLE_MARKERS;
	public static String EditorSupport2_ITEM_NOT_FOUND;
	public static String EditorSupport2_MISSING_CONTEXT;
	public static String EditorSupport2_PERMISSION_DENIED;
	
	public static String HyperlinkPositionDetector_HYPERLINK;
	public static String MultiHyperlinkHandler_PERMISSION_DENIED;
	public static String MultiHyperlinkHandler_POSSIBLE_LINKS;
	public static String MultiHyperlinkHandler_RESOLVING;
	public static String MultiHyperlinkHandler_RESOLVING_ITEMS;
	public static String StyledTextViewerMenuListener_COPY;
	public static String StyledTextViewerMenuListener_CUT;
	public static String StyledTextViewerMenuListener_M_UNDO;
	public static String StyledTextViewerMenuListener_PASTE;
	public static String StyledTextViewerMenuListener_UNDO;
	public static String StyledTextViewerSupport_PASTING_REFERENCES;
	public static String StyledTextViewerSupport_RESOLVING_URIS;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor means the class is used only through its static fields.
	 */
	private Messages() {
	}
}
