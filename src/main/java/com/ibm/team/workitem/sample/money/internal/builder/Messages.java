/*
 * Holds localized strings for the builders; NLS fills each public static String field from the
 * bundle key of the same name when the class is loaded.
 */
package com.ibm.team.workitem.sample.money.internal.builder;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.sample.money.internal.builder.messages"; //$NON-NLS-1$
	
	public static String WorkItemBuilder_CREATING_WORK_ITEM_TASK_NAME;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {}
}
