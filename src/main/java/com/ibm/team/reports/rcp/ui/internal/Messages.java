/*
 * Supplies localized UI strings: the static initializer has Eclipse NLS load the messages bundle
 * and assign each public static String field from the bundle key with the same name, so callers
 * read fields such as ScalarQuery_0 directly.
 */
package com.ibm.team.reports.rcp.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name NLS uses to locate the properties files; changing it breaks every lookup.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.reports.rcp.ui.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly, so renaming one without its key loses that
	 * text.
	 */
	public static String ConcurrentTreeContentProvider_0;

	public static String ErrorDetailsPart_0;

	public static String ErrorHandlingPart_1;

	public static String JobRunner_0;

	public static String MessageDialogFactory_0;

	public static String MessageDialogFactory_1;

	public static String MessageDialogFactory_2;

	public static String MessageDialogFactory_3;

	public static String MessageDialogFactory_4;

	public static String MessageDialogFactory_5;

	public static String MessageDialogFactory_6;

	public static String PartSiteJobRunner_3;

	public static String PartSiteJobRunner_4;

	public static String PartSiteJobRunner_5;

	public static String Query_2;

	public static String RepositoryQuery_0;

	public static String ScalarQuery_0;

	public static String StandardMnemonicGenerator_0;

	public static String StandardMnemonicGenerator_1;

	public static String StatusCollector_0;

	public static String StatusCollector_1;

	public static String StatusCollector_2;

	public static String StatusCollector_3;

	/**
	 * Passed as the second constructor argument when TreeProviderDomain builds its content
	 * provider.
	 */
	public static String TreeProviderDomain_0;

	public static String StatusUtil_3;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
	}

}
