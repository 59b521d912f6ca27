/*
 * Loads localized strings from the messages bundle into the public static fields when the class
 * first initializes.
 */
package com.ibm.team.apt.setup.client.internal.builder;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.apt.setup.client.internal.builder.messages"; //$NON-NLS-1$
	public static String IterationPlanBuilderImpl_MONITOR_BUILD_PLAN;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
