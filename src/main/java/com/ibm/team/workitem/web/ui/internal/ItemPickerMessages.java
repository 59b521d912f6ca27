package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * NLS message for the item picker.
 *
 */
@LocalizationBundle
public class ItemPickerMessages extends DojoObject {

	/**
	 * OK
	 */
	public static final String labelOk = "OK"; //$NON-NLS-1$
	
	/**
	 * Cancel
	 */
	public static final String labelCancel = "Cancel"; //$NON-NLS-1$
	
	/**
	 * Choose the type of item: 
	 */
	public static final String labelChooseItem = "Choose the type of item: "; //$NON-NLS-1$
	
	/**
	 * Choose item type
	 */
	public static final String titleChooseItemDialog = "Choose item type"; //$NON-NLS-1$
	
	/**
	 * Choose from categories for ${0}
	 */
	public static final String titleCategoryDialog = "Choose from categories for ${0}"; //$NON-NLS-1$
	
	/**
	 * Choose category
	 */
	public static final String labelCategory = "Choose category"; //$NON-NLS-1$

	/**
	 * ${0} Results
	 */
	public static final String results = "${0} Results"; //$NON-NLS-1$
	
	/**
	 * Choose from Iterations for ${0}
	 */
	public static final String titleTargetDialog = "Choose from Iterations for ${0}"; //$NON-NLS-1$
	
	/**
	 * Choose iteration
	 */
	public static final String labelTarget = "Choose iteration"; //$NON-NLS-1$
	
	/**
	 * Dialog title for choosing a project area; ${0} is its single placeholder, like the other
	 * dialog titles in this bundle.
	 */
	public static final String titleProjectAreaDialog = "Choose from Project Areas for ${0}"; //$NON-NLS-1$
	
	/**
	 * Choose project area:
	 */
	public static final String labelProjectArea = "Choose project area: "; //$NON-NLS-1$
	
	/**
	 * Searching...
	 */
	public static final String busySearching = "Searching..."; //$NON-NLS-1$

	/**
	 * Type a filtering criteria:
	 */
	public static final String enterSearching = "Type a filtering criteria:"; //$NON-NLS-1$
	
	/**
	 * No Results Found
	 */
	public static final String noResults = "No Results Found"; //$NON-NLS-1$
}
