/*
 * Fills the public static strings for the binding editors from the messages bundle when the class
 * is first loaded.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.binding;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String	BUNDLE_NAME	= "com.ibm.team.apt.internal.ide.ui.aspect.binding.messages"; //$NON-NLS-1$

	public static String		PlanItemBindingAspectEditor_TOP_LEVEL_WORK_ITEM_TYPE;
	public static String		PlanItemBindingAspectEditor_TOP_LEVEL_WORK_ITEM_TYPES;	

	static {
		// Each field is filled from the bundle key that has the same name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
		// Do not instantiate
	}
}
