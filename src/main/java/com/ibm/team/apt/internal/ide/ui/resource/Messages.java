/*
 * Holds the localized strings for the resource editor pages and input. The static initializer has
 * NLS fill each public static String field from the bundle named by BUNDLE_NAME, matching keys to
 * field names, so each field needs a matching key in that bundle.
 */
package com.ibm.team.apt.internal.ide.ui.resource;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.resource.messages"; //$NON-NLS-1$

	public static String ContributorAbsencesFormPage_ABSENCES_PAGE_TITLE;
	public static String ContributorAbsencesFormPage_ABSENCES_PART_TITLE;
	public static String ContributorResourceEditorInput_ORIGIN_MUST_BE_REPOSITORY;
	public static String WorkLocationDefinitionFormPage_WORK_ASSIGNMENTS;
	public static String WorkLocationDefinitionFormPage_WORK_DAYS;
	public static String WorkLocationDefinitionFormPage_WORK_LOCATION_PAGE_TITLE;
	public static String WorkLocationDefinitionFormPage_WORK_LOCATION_PART_TITLE;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; all access goes through the static fields.
	 */
	private Messages() {
	}

}
