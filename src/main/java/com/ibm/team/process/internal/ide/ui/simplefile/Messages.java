/*
 * Holds the localized UI strings used by the simple file actions, views and history page. The
 * static initializer fills each public static field from the messages bundle, matching each field
 * to a key of the same name.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * This is the base name of the properties bundle that NLS resolves, including its locale
	 * variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.simplefile.messages"; //$NON-NLS-1$

	/**
	 * Field names are the bundle keys, so renaming a field means renaming its key in the
	 * properties file too. Each name starts with the name of the class that uses it, and the
	 * values are read once, when the class is initialized.
	 */
	public static String SaveSimpleFileActionDelegate_0;
	public static String SaveSimpleFileActionDelegate_1;
	public static String SaveSimpleFileActionDelegate_2;
	public static String SaveSimpleFileActionDelegate_3;
	public static String SaveSimpleFileActionDelegate_4;
	public static String SaveSimpleFileActionDelegate_5;
	public static String SaveSimpleFileActionDelegate_6;
	public static String SaveSimpleFileActionDelegate_7;
	public static String SimpleFileHistoryLabelProvider_0;
	public static String SimpleFileHistoryLabelProvider_1;
	public static String SimpleFileHistoryPage_1;
	public static String SimpleFileMenuOperationTarget_1;
	public static String SimpleFileMenuOperationTarget_2;
	public static String SimpleFileMenuOperationTarget_3;
	public static String SimpleFileMenuOperationTarget_5;
	public static String SimpleFileMenuOperationTarget_6;
	public static String SimpleFileView_0;
	public static String SimpleFileView_1;
	public static String SimpleFileView_2;
	public static String SimpleFileViewContentProvider_0;
	public static String SimpleFileViewContentProvider_1;
	public static String UploadContentActionDelegate_0;
	public static String UploadContentActionDelegate_1;
	public static String UploadContentActionDelegate_2;
	public static String UploadContentActionDelegate_3;
	public static String UploadContentActionDelegate_5;
	public static String UploadContentActionDelegate_6;
	public static String UploadSimpleFileActionDelegate_0;
	public static String UploadSimpleFileActionDelegate_1;
	public static String UploadSimpleFileActionDelegate_10;
	public static String UploadSimpleFileActionDelegate_11;
	public static String UploadSimpleFileActionDelegate_2;
	public static String UploadSimpleFileActionDelegate_3;
	public static String UploadSimpleFileActionDelegate_4;
	public static String UploadSimpleFileActionDelegate_5;
	public static String UploadSimpleFileActionDelegate_7;
	public static String UploadSimpleFileActionDelegate_8;
	public static String UploadSimpleFileActionDelegate_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private, so the class only ever acts as a holder of static strings.
	 */
	private Messages() {
	}
}
