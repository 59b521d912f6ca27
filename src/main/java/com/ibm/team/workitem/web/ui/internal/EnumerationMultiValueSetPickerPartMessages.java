package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * NLS message for enumeration multi-value set picker part strings.
 * 
 *
 */
@LocalizationBundle
public class EnumerationMultiValueSetPickerPartMessages extends DojoObject {

	/**
	 * New Enumeration Literal
	 */
	public static final String EnumerationMultiValueSetPickerPart_NEW_DIALOG_TITLE = "New Enumeration Literal"; //$NON-NLS-1$

	/**
	 * Name:
	 */
	public static final String EnumerationMultiValueSetPickerPart_NEW_DIALOG_VALUE_LABEL = "Name:"; //$NON-NLS-1$

	/**
	 * Choose Enumeration Literals
	 */
	public static final String EnumerationMultiValueSetPickerPart_SELECT_DIALOG_TITLE = "Choose Enumeration Literals"; //$NON-NLS-1$
}
