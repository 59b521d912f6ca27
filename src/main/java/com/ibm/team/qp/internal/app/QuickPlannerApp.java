package com.ibm.team.qp.internal.app;

/**
 * Static information about QuickPlanner
 */
public class QuickPlannerApp {
	/**
	 * Prefix of the messages file path, as in "qp/Messages.en.js".
	 */
	public static final String ID = "qp"; //$NON-NLS-1$
}
