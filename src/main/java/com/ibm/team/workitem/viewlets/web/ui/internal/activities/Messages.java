/*
 * Localizable label strings for the activity viewlet. They cover the section headings used by the
 * groupings, the view toggle buttons, the project area chooser and its labels, and the empty,
 * loading and error states.
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String labelSectionMe = "My Events"; //$NON-NLS-1$
	public static final String labelSectionSubscribed = "My Subscriptions"; //$NON-NLS-1$
	public static final String labelSectionProject = "Project Activity"; //$NON-NLS-1$
	public static final String labelSectionToday= "Today"; //$NON-NLS-1$
	public static final String labelSectionWeek = "Earlier This Week"; //$NON-NLS-1$
	public static final String labelSectionMonths = "Last 2 Months"; //$NON-NLS-1$
	
	public static final String labelButtonShowFull = "Show full activity view"; //$NON-NLS-1$
	public static final String labelButtonShowSmall = "Show compact activity view"; //$NON-NLS-1$
	
	public static final String labelAttributePicker = "Work Item Activities"; //$NON-NLS-1$
	
	public static final String labelProjectAreaNone = "All Project Areas"; //$NON-NLS-1$
	/**
	 * The ${0} and ${1} placeholders are filled by NLS.bind. labelUnknownProjectArea receives the
	 * escaped id. labelComposeProjectAreas joins the label built so far with the next one.
	 */
	public static final String labelUnknownProjectArea = "Unknown (${0})"; //$NON-NLS-1$
	
	public static final String labelEmpty = "No activities."; //$NON-NLS-1$
	public static final String labelLoading = "Loading..."; //$NON-NLS-1$
	public static final String labelComposeProjectAreas = "${0}, ${1}"; //$NON-NLS-1$
	
	public static final String labelLoadingError = "Unable to load feeds: ${0}"; //$NON-NLS-1$
}
