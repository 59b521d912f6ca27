/*
 * Holds the localized job names for the tooltip editor jobs; the static initializer fills each
 * public field from the named resource bundle when the class loads, matching bundle keys to field
 * names.
 */
package com.ibm.team.build.internal.ui.tooltips.jobs;

import org.eclipse.osgi.util.NLS;

public class TooltipJobsMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.tooltips.jobs.tooltipsJobsMessages"; //$NON-NLS-1$

	public static String OpenBuildDefinitionEditorJob_JOB_NAME;
	public static String OpenBuildEngineEditorJob_JOB_NAME;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, TooltipJobsMessages.class);
	}

	private TooltipJobsMessages() {
	}
}
