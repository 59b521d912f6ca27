/*
 * Holds the localized strings of the history package. The static initializer fills each public
 * static String field from the messages bundle entry whose key equals the field name.
 */
package com.ibm.team.process.internal.ide.ui.history;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.history.messages"; //$NON-NLS-1$

	/**
	 * Each field name is also its bundle key, so renaming one without the other loses that
	 * string's localized text.
	 */
	public static String AuditableHistoryLabelProvider_0;
	public static String AuditableHistoryLabelProvider_1;
	public static String AuditableHistoryPage_0;
	public static String AuditableHistoryPage_1;
	public static String AuditableHistoryPage_2;
	public static String ProcessDataCompareEditorInput_0;
	public static String ProcessDataCompareEditorInput_1;
	public static String ProcessDataCompareEditorInput_2;
	public static String ProcessDataCompareEditorInput_3;
	public static String ProcessDataCompareEditorInput_4;
	public static String ProcessDataCompareEditorInput_5;
	public static String ProcessDataCompareEditorInput_6;
	public static String ProcessHistoryPage_0;
	public static String ProcessHistoryPage_1;
	public static String ProcessHistoryPage_2;
	public static String ProcessHistoryPage_3;
	public static String ProcessHistoryPage_4;
	public static String RemoteContentCompareEditorInput_1;
	public static String RemoteContentCompareEditorInput_2;
	public static String RemoteContentCompareEditorInput_3;

	public static String AuditableHistoryPage_FullStateFetch_Error;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so the class is never instantiated.
	 */
	private Messages() {
	}
}
