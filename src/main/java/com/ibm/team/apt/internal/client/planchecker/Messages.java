/*
 * Holds localized strings for the plan checks. When the class loads, NLS fills each public static
 * field from the messages bundle, using the entry whose key equals the field name.
 */
package com.ibm.team.apt.internal.client.planchecker;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; its keys must match the field names below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.client.planchecker.messages"; //$NON-NLS-1$
	/**
	 * Used as the name of the engine's check queue Job.
	 */
	public static String ProblemChecker_NAME;
	public static String InvalidEstimateCheck_INVALID_ESTIMATE;
	public static String InvalidEstimateCheck_INVALID_CORRECTEDESTIMATE;
	public static String InvalidEstimateCheck_INVALID_TIMESPENT;
	public static String OpenCloseCheck_CLOSED_BUT_ONE_CHILD_OPEN;
	public static String OpenCloseCheck_OPEN_BUT_CHILDREN_CLOSED;
	public static String PriorityMismatchCheck_LOWER_PRIORITY_THAN_PARENT;
	public static String SchedulingCheck_IS_DUE_ON;
	public static String SchedulingCheck_HAS_DUE_DATE;
	public static String SchedulingCheck_COMPLETED_AFTER_ITERATION_END;
	public static String SchedulingCheck_PLANED_BUT_NO_ESTIMATE;
	public static String SchedulingCheck_MONITOR_CHECK_WORK_ITEM;
	public static String RequiredAttributeCheck_MESSAGE;
	public static String RequiredAttributeCheck_MONITOR_CHECKING_WORK_ITEM;
	public static String ScriptablePlanCheck_CHECKING_WORKITEM;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class stays a holder of static fields.
	 */
	private Messages() {
	}
}
