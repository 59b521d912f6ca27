/*
 * Localized strings for the new-workspace wizard package. The static initializer has NLS load the
 * messages bundle and set each public static String field to the entry whose key equals the
 * field's name. The private constructor means the class is used only through these static fields.
 */
package com.ibm.team.internal.filesystem.ui.wizards.newworkspace;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.internal.filesystem.ui.wizards.newworkspace.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	public static String ComponentSelector_OWNER;

	public static String ComponentSelector_OWNER_VISIBILITY;

	public static String ComponentSelector_Search_Exception;

	public static String ComponentSelector_unknown_owner;

	public static String NewWorkspaceVisibilityPage_DESCRIPTION_T;

	public static String NewWorkspaceVisibilityPage_PAGE_DESCRIPTION;

	public static String SelectRepositoryPage_0;

	public static String SelectRepositoryPage_1;

	public static String SelectRepositoryPage_2;

	public static String SelectRepositoryPage_3;
	
	public static String SelectRepositoryPage_4;
}
