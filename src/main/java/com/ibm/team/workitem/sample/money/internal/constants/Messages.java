/*
 * Holds the localized labels for the Category, Iteration and Timeline constants as public static
 * strings. Eclipse NLS fills them from the messages bundle when the class is initialized.
 */
package com.ibm.team.workitem.sample.money.internal.constants;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.sample.money.internal.constants.messages"; //$NON-NLS-1$

	public static String Category_BANKING_LOGIC_NAME;

	public static String Category_BRM_NAME;

	public static String Category_BUILD_NAME;

	public static String Category_C_SHARP_UI_NAME;

	public static String Category_DATABASE_NAME;

	public static String Category_EEM_NAME;

	public static String Category_JAVA_UI_NAME;

	public static String Category_JKE_NAME;
	
	public static String Category_MOBILE;

	public static String Category_PREREQUISITES_NAME;

	public static String Category_RELENG_NAME;

	public static String Category_WEB_UI_NAME;

	public static String Iteration_PRODUCT_BACKLOG_NAME;

	public static String Iteration_RELEASE_1_NAME;

	public static String Iteration_SPRINT_1_NAME;

	public static String Iteration_SPRINT_2_NAME;

	public static String Iteration_SPRINT_3_NAME;

	public static String Timeline_MAIN_DEVELOPMENT_NAME;

	public static String Timeline_MAINTENANCE_NAME;

	static {
		// Runs on first use of the class, which the enum constructors trigger by reading these
		// fields. The labels are therefore set before the enums copy them, and each field is
		// filled from the bundle key with exactly its name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
