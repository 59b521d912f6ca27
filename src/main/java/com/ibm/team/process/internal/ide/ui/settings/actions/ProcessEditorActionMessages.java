/*
 * Holds the messages for the folding and tree actions. NLS fills the public string fields from a
 * bundle named after this class, while a second bundle is loaded once and handed to text editor
 * actions that look up keys by prefix.
 */
package com.ibm.team.process.internal.ide.ui.settings.actions;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class ProcessEditorActionMessages extends NLS {
	private static final String CONSTRUCTED_BUNDLE_NAME= ProcessEditorActionMessages.class.getPackage().getName() + ".ConstructedMessages";//$NON-NLS-1$
	
	/**
	 * If the bundle is missing, getBundle throws and class initialization fails.
	 */
	private static final ResourceBundle fgConstructedResourceBundle = ResourceBundle.getBundle(CONSTRUCTED_BUNDLE_NAME);

	public static ResourceBundle getConstructedResourceBundle() {
		return fgConstructedResourceBundle;
	}

	/**
	 * Static initializers run top to bottom, so this must stay above the static block that passes
	 * it to NLS.
	 */
	private static final String BUNDLE_NAME = ProcessEditorActionMessages.class.getName();
	
	public static String CollapseAllAction_0;
	public static String ExpandAllAction_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ProcessEditorActionMessages.class);
	}

	private ProcessEditorActionMessages() {
	}

}
