package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * NLS message for the ItemProxy class.
 * 
 *
 */
@LocalizationBundle
public class ItemProxyMessages extends DojoObject {
	
	/**
	 * Error: The use count for item ${0} was decremented to less than zero.
	 */
	public static final String debugUseCountLessThanZero = "Error: The use count for item ${0} was decremented to less than zero."; //$NON-NLS-1$
}
