/*
 * Collects the display labels for the plan item move and link actions as string constants in a
 * localization bundle.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	public static final String DemoteAction_LABEL = "Demote"; //$NON-NLS-1$
	public static final String MoveAboveAction_LABEL = "Move Above"; //$NON-NLS-1$
	/**
	 * The move actions fill the ${0} slot through NLS.bind with the number of selected entries, so
	 * three selected items give "Move 3 Plan Items Above Current".
	 */
	public static final String MoveAboveAction_MULTIPLESELECTIONLABEL = "Move ${0} Plan Items Above Current"; //$NON-NLS-1$
	public static final String MoveBelowAction_LABEL = "Move Below"; //$NON-NLS-1$
	public static final String MoveBelowAction_MULTIPLESELECTIONLABEL = "Move ${0} Plan Items Below Current"; //$NON-NLS-1$
	public static final String MoveIntoAction_LABEL = "Move Into"; //$NON-NLS-1$
	public static final String MoveIntoAction_MULTIPLESELECTIONLABEL = "Move ${0} Plan Items Into Current"; //$NON-NLS-1$
	public static final String PromoteAction_LABEL = "Promote"; //$NON-NLS-1$
	public static final String LinkAction_LABEL = "Add Link";
	public static final String LinkAction_DETAILEDLABEL = "Add Link to ${0} Plan Items";
}
