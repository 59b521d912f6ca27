/*
 * Holds the localized strings for the assist package, including the constructor error texts used
 * by the proposals. `NLS` fills each public static String field, once when the class loads, from
 * the key with the same name in the properties bundle named by `BUNDLE_NAME`. A field therefore
 * only gets its text if its name matches a key in that bundle.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved through the class loader of `Messages`.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.settings.assist.messages"; //$NON-NLS-1$
	public static String AbstractSettingsEditorCompletionProcessor_0;
	public static String AbstractSettingsEditorCompletionProcessor_2;
	public static String AbstractSettingsEditorCompletionProcessor_3;
	public static String AbstractSettingsEditorCompletionProcessor_10;
	public static String AbstractSettingsEditorCompletionProcessor_11;
	public static String AbstractSettingsEditorCompletionProcessor_12;
	public static String AbstractSourceEditorCompletionProcessor_6;
	public static String ConfigPointIdProposal_0;
	public static String ConfigPointIdProposal_1;
	public static String ElementCompletionProposal_1;
	public static String ElementCompletionProposal_2;
	public static String FilterableCompletionProposal_0;
	public static String FilterableCompletionProposal_1;
	public static String ProcessCustomizationEditorCompletionProcessor_0;
	public static String RoleDefinitionCache_0;
	public static String RoleDefinitionCache_1;
	public static String RoleDefinitionCache_2;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only holds static fields, so no instances are needed.
	 */
	private Messages() {
	}
}
