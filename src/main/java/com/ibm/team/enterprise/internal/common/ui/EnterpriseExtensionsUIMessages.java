/*
 * Loads localized UI text: the static block binds each public static String field to the bundle
 * entry whose key matches the field name.
 */
package com.ibm.team.enterprise.internal.common.ui;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class EnterpriseExtensionsUIMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsUIMessages"; //$NON-NLS-1$

	public static String PendingUpdateAdapter_PENDING;

	public static String action_contribution_initialization_failure;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, EnterpriseExtensionsUIMessages.class);
		new EnterpriseExtensionsUIMessages();
	}

	/**
	 * Private, so outside code cannot create instances; callers read the static fields only.
	 */
	private EnterpriseExtensionsUIMessages() {
	}
}
