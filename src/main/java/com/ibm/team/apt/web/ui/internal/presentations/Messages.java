/*
 * Holds the localized display strings for the team area combo: the label of its catch-all entry
 * and the clear button's tooltip.
 */
package com.ibm.team.apt.web.ui.internal.presentations;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public final static String TeamAreaComboPresentation_ALL_TEAM_AREAS_LABEL = "All Team Areas"; //$NON-NLS-1$
	public final static String TeamAreaComboPresentation_CLEAR_TEAM_AREA = "Clear the current selection"; //$NON-NLS-1$

}
