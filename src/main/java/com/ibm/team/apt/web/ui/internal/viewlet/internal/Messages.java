/*
 * Holds the user-facing strings of the color filter dialog and its actions as constants in a
 * localization bundle.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * @NonNLS
 */
@LocalizationBundle
public class Messages extends DojoObject {
	/**
	 * Tells users that the order in which filters are listed decides which one takes precedence.
	 */
	public static final String ColorFiltersDialog_Instruction= "Specify filters to group results under custom labels. Filter precedence is determined by the order they are specified."; //$NON-NLS-1$
	public static final String ColorFiltersDialog_Ok= "Ok"; //$NON-NLS-1$
	public static final String ColorFiltersDialog_Cancel= "Cancel"; //$NON-NLS-1$
	public static final String ColorFiltersDialog_Add_Action_NAME= "Add Filter"; //$NON-NLS-1$
	/**
	 * Used as the name of RemoveColorFilterAction.
	 */
	public static final String ColorFiltersDialog_Remove_Action_NAME= "Remove Filter"; //$NON-NLS-1$
	
	/**
	 * Messages for the two cases in which filters cannot be offered: no plan chosen, or a group
	 * the filters do not apply to.
	 */
	public static final String ColorFiltersDialog_NO_PLAN_SELECTED= "You must select a plan in the widget settings."; //$NON-NLS-1$
	public static final String ColorFiltersDialog_NO_FILTERS_FOR_SELECTED_GROUP= "Color filters are not applicable for the selected group."; //$NON-NLS-1$
	public static final String ColorFiltersDialog_Add_Action_Default_Color_Name= "Colors"; //$NON-NLS-1$
}
