package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Message NLS keys for multi-value set picker part.
 * 
 *
 */
@LocalizationBundle
public class MultiValueSetPickerPartMessages {
	
	/**
	 * Labels for the select, remove and add actions of the multi-value set picker part.
	 */
	public static final String MultiValueSetPickerPart_SELECT_COMMAND_NAME = "Select..."; //$NON-NLS-1$
	
	public static final String MultiValueSetPickerPart_REMOVE_ACTION_HOVER = "Remove this element"; //$NON-NLS-1$
	
	public static final String MultiValueSetPickerPart_REMOVE_ACTION_NAME = "Remove"; //$NON-NLS-1$
	
	public static final String MultiValueSetPickerPart_ADD_COMMAND_NAME = "New..."; //$NON-NLS-1$

}
