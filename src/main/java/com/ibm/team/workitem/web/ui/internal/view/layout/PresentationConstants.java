package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.lang.DojoObject;

/**
 * This class defines various specific properties for custom presentations.
 */
public class PresentationConstants extends DojoObject {

	/**
	 * Define one item as Rich or not.
	 */
	public static final String STATIC_RICH_TEXT_PRESENTATION_PROPERTY_KEY = "richText"; //$NON-NLS-1$

}
