package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * ListWidgetMessages provides localized messages.
 */
@LocalizationBundle
public class ListWidgetMessages extends DojoObject {
	
	/**
	 * No Items
	 */
	public static final String noItems = "No Items"; //$NON-NLS-1$
}
