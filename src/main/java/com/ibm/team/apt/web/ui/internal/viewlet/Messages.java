/*
 * Holds the English user-facing strings for the plan viewlets and their preference widgets, marked
 * as a localization bundle. Several values carry HTML, such as italic text and links with
 * href="#", so they only display correctly when inserted as markup.
 */
package com.ibm.team.apt.web.ui.internal.viewlet;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	/**
	 * Returned as the loading label by both ColorFiltersSettingsWidget and PlanChooserWidget.
	 */
	public static final String ItemPreferenceWidget_NONE = "<i>None</i>"; //$NON-NLS-1$

	/**
	 * The ${0} placeholder is the form NLS.bind fills in, as PlanChooserWidget uses it.
	 */
	public static final String PlanChooserWidget_ITERATION = "[${0}]"; //$NON-NLS-1$

	public static final String PlanChooserWidget_PLAN_CHOOSER_TITLE = "Select a Plan"; //$NON-NLS-1$
	
	public static final String PlanModeChooserWidget_PLAN_MODE_CHOOSER_TITLE = "Select Plan Mode"; //$NON-NLS-1$

	public static final String PlanModeViewlet_SETTINGS_HINT = "You must select a plan in the widget <a href=\"#\">settings</a>."; //$NON-NLS-1$

	public static final String PlanModeViewlet_SETTINGS_MISCONFIG = "There seems to be a misconfiguration on the widget <a href=\"#\">settings</a>, please check."; //$NON-NLS-1$

	public static final String PlanStatisticsViewlet_TITLE = "Plan Statistics"; //$NON-NLS-1$

	public static final String PlanStatisticsViewlet_SECONDARY_TITLE = " Statistics"; //$NON-NLS-1$
	
	public static final String PlanStatisticsViewlet_SETTINGS_HINT = "You must select a plan in the widget <a href=\"#\">settings</a>."; //$NON-NLS-1$

	public static final String PlanStatisticsViewlet_SETTINGS_MISCONFIG = "There seems to be a misconfiguration on the widget <a href=\"#\">settings</a>, please check."; //$NON-NLS-1$

	public static final String PlanStatisticsViewlet_INVALID_PLAN = "The selected plan is deleted or not accessible. Select a different plan in the widget settings."; //$NON-NLS-1$
	
	public static final String ColorFiltersChooserWidget_COLOR_FILTERS_CHOOSER_TITLE = "Color Filters"; //$NON-NLS-1$
	
	/**
	 * ColorFiltersSettingsWidget shows this both when no filter has a label and when the group
	 * mode does not support color filters.
	 */
	public static final String ColorFiltersChooserWidget_COLOR_FILTERS_NOT_DEFINED = "No color filters defined"; //$NON-NLS-1$

	public static final String Viewlet_Loading = "Loading..."; //$NON-NLS-1$

}
