/*
 * Supplies the English strings for a dialog in which a work item's visibility is chosen, either as
 * the default restriction or as an access context picked from a filterable list, as constants of a
 * localization bundle.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class SecurityContextSelectionMessages extends DojoObject {

	public static final String labelDefaultRadio              = "Default";
	public static final String titleAccessContextSelectionDialog = "Access Context Selection";

	public static final String descriptionDialog              = "Select the visibility of the work item:";
	public static final String labelCustomRadio               = "Visibility defined by access context";
	/**
	 * The two default descriptions are alternatives: one for a restriction set by the project, one
	 * for a restriction set by the category.
	 */
	public static final String descriptionDefaultIsProject    = "Access restriction as defined by project";
	public static final String descriptionDefaultIsCategory   = "Access restriction as defined by category";
	public static final String errorFetchingContexts          = "Problems fetching access contexts";
	/**
	 * The two filter labels name the kinds of entries the access context list can show: project
	 * areas and access groups.
	 */
	public static final String labelProjectFilter             = "Show project areas";
	public static final String labelAccessContextList         = "Select an access context:";
	public static final String labelAccessGroupFilter         = "Show access groups";
	public static final String labelOk                        = "OK";
	public static final String labelCancel                    = "Cancel";
	public static final String labelFilterField               = "Enter a name:";
	
	public static final String more                           = "More...";
	
}
