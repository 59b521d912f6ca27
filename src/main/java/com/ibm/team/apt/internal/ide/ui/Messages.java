/*
 * Holds this package's localized UI strings as public static fields, which NLS fills from the
 * messages bundle when the class loads. Each field name is a key in that bundle. The static
 * initializer calls initializeMessages, so the fields are set before any code reads them. The
 * private constructor keeps the class from being instantiated.
 */
package com.ibm.team.apt.internal.ide.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS looks up locale-specific variants of this path.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.messages"; //$NON-NLS-1$

	public static String IterationHyperlinkHandler_SHOW_WORKITEM_IN_PLAN;

	public static String IterationHyperlinkHandler_NAME_SUMMARY;

	public static String IterationHyperlinkHandler_EXCEPTION_RESOLVING_ITERATION;

	public static String IterationPlanRecordDecorator_SUFFIX;

	public static String IterationPlanRecordHyperlinkHandler_REFERENCE_NAME;

	public static String IterationPlanRecordHyperlinkHandler_REFERENCE_DETAILS;

	public static String IterationPlanRecordHyperlinkHandler_UNKNOWN_OBJECT;

	public static String IterationPlanRecordHyperlinkHandler_NO_WORKBENCH;

	public static String IterationPlanRecordHyperlinkHandler_ERROR_RESOLVING_PLAN;

	public static String IterationPlanRecordHyperlinkHandler_PLAN_NOT_FOUND;

	public static String PlanningUIPlugin_JOB_OPEN_PLAN;

	/**
	 * PlanningUIPlugin binds this with two arguments: first the process area name, then the
	 * iteration label.
	 */
	public static String PlanningUIPlugin_NO_PLANS_CREATEDIALOG_MESSAGE;

	public static String PlanningUIPlugin_NO_PLANS_CREATEDIALOG_TITLE;

	public static String PlanSelectionDialog_TITLE;

	public static String PlanSelectionDialog_MSG;

	public static String PlanEditorSelectionDialog_TITLE;

	public static String PlanEditorSelectionDialog_MESSAGE;

	/**
	 * Text of the toggle in the open-in-web prompt; the dialog keeps the choice under
	 * PREF_ASK_PLAN_EDITOR_USE_WEB.
	 */
	public static String PlanEditorSelectionDialog_ASK_MESSAGE;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
