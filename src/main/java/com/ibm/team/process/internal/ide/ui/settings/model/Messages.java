/*
 * Holds localized strings for this package; NLS fills each public static field from the messages
 * bundle entry of the same key when the class loads.
 */
package com.ibm.team.process.internal.ide.ui.settings.model;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.settings.model.messages"; //$NON-NLS-1$
	public static String ProcessSpecificationEditorModel_1;
	public static String TeamCustomizationEditorModel_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
