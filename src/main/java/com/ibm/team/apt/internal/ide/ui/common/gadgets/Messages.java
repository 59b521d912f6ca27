/*
 * Holds the localized strings for the gadgets package through the Eclipse NLS mechanism. When the
 * class is loaded, the static initializer fills each public static String field from the
 * properties bundle entry whose key equals the field name. Callers read the fields directly, or
 * pass them to NLS.bind to fill placeholders such as counts or attribute names. A field with no
 * matching key gets a missing-message placeholder text instead of staying null.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The bundle base name resolves to messages.properties in this package, plus any
	 * locale-specific variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.common.gadgets.messages"; //$NON-NLS-1$

	public static String DurationDropDownAction_ESTIMATE_TOO_BIG;
	public static String DurationDropDownAction_MENUITEM_NO_ESTIMATE; 
	public static String DurationDropDownAction_MENUITEM_OPEN_ESTIMATE_DIALOG; 
	public static String DurationDropDownAction_TITLE; 
	public static String DurationDropDownAction_LABEL; 
	
	public static String DurationDropDownAction_DECORATION_DESCRIPTION;

	public static String GDefaultCell_NO_VALUE;
	public static String GDueDate_LABEL;
	public static String GOwner_LABEL;
	public static String GDueDate_SET;
	public static String GDueDate_NOT_SET;
	public static String GDate_SET;
	public static String GDate_NOT_SET;
	public static String GPriority_LABEL;
	public static String GSeverity_UNASSIGNED;
	public static String GReferenceAttribute_LABEL_PATTERN;
	public static String GReferenceAttribute_ENUMERATION_SEPARATOR;
	public static String GPriority_UNASSIGNED;
	public static String GOwner_UNASSIGNED;
	public static String GFiledAgainst_JOB_UPDATE_CATEGORY;
	public static String GFiledAgainst_LABEL_LOADING;
	public static String GFiledAgainst_LABEL_LOAD_FAILED;
	public static String GFiledAgainst_INDENTATION;
	public static String GStatus_LABEL;
	public static String GState_LABEL;
	public static String GMarkerGadget_FIXED_START_DATE;
	public static String GDuration_LABEL;
	public static String GPlannedIteration_NO_TARGET_ITERATION;
	public static String GPlanItemWorkItemAttribute_INTEGER_DIALOG_ERROR_MESSAGE;
	public static String GPlanItemWorkItemAttribute_INTEGER_DIALOG_TITLE;
	public static String GPlanItemWorkItemAttribute_OPEN_DIALOG_ACTION_LABEL_2;
	public static String GPlanItemWorkItemAttribute_OPEN_DIALOG_ACTION_LABEL_1;
	/**
	 * This pattern is bound with the closed count as {0} and the open count as {1}.
	 */
	public static String GroupNodeContent_CLOSED_OPEN_COUNT;
	
	public static String ValueSetDropDownAction_LOADING_MESSAGE;
	public static String ValueSetDropDownAction_LOADING_FAILED_DIALOG_TITLE;
	public static String ValueSetDropDownAction_LOADING_FAILED_DIALOG_MESSAGE;
	
	public static String GReferenceAttribute_OPENING_REFERENCES;

	/**
	 * Used as the text of the greyed label for columns whose attribute cannot be shown.
	 */
	public static String PlanItemColumnFactory_NOT_AVAILABLE;

	/**
	 * Its {0} is the attribute's display name, or the raw attribute id when the attribute did not
	 * resolve.
	 */
	public static String PlanItemColumnFactory_NOT_AVAILABLE_TOOLTIP;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the holder from being instantiated, since only its static
	 * fields are used.
	 */
	private Messages() {
	}
}
