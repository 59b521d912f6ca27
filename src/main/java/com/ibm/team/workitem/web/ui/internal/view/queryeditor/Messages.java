package com.ibm.team.workitem.web.ui.internal.view.queryeditor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Messages for the UI
 */
@LocalizationBundle
public class Messages extends DojoObject {

	/* Template properties */
	/** Template ID (name) entity label */
	public static final String TEMPLATE_NAME_LABEL = "Name:"; //$NON-NLS-1$

	/** Template Description (optional) entity label */
	public static final String TEMPLATE_DESCRIPTION_LABEL = "Description:"; //$NON-NLS-1$

	/* Workitems section */
	/** Selection label */
	public static final String WORKITEM_SELECTION_LABEL = "Selected Work Items:"; //$NON-NLS-1$

	/** The message to show when the service fails while trying to fetch dynamic attribute data. */
	public static final String FETCHING_EXCEPTION_MESSAGE = "Problems fetching dynamic attribute configurations"; //$NON-NLS-1$

	/** Label for bulk "Select All" link. */
	public static final String BUTTON_SELECT_ALL_LABEL = "Select All"; //$NON-NLS-1$

	/** Label for bulk "Deselect All" link. */
	public static final String BUTTON_DESELECT_ALL_LABEL = "Deselect All"; //$NON-NLS-1$
}
