/*
 * Holds the localized texts of the Bugzilla importer. The static initializer has Eclipse NLS fill
 * each public static String field from the key of the same name in the messages bundle, so a field
 * and its key must be renamed together. Two helpers bind a bug or attachment id with a message
 * into a combined text.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name, resolved on the class path as messages.properties in this package, plus
	 * locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.core.internal.bugzilla.messages"; //$NON-NLS-1$

	public static String BugzillaImporter_COULD_NOT_CREATE;
	public static String BugzillaImporter_COULD_NOT_CREATE_REASON;
	public static String BugzillaImporter_COULD_NOT_CREATE_CSV;
	public static String BugzillaImporter_COULD_NOT_UPDATE_CSV;
	public static String BugzillaImporter_EXCEPTION_COMPUTING_MAPPING;
	public static String BugzillaImporter_EXCEPTION_WRITING_MAPPING;
	public static String BugzillaImporter_FILE_EXISTS;
	public static String BugzillaImporter_IMPORTING_FROM;
	public static String BugzillaImporter_IMPORTING_FROM_CSV;
	public static String BugzillaImporter_IMPORTING_FROM_CSV_WITH_ERRORS;
	public static String BugzillaImporter_IMPORTING_FROM_TO;
	public static String BugzillaImporter_IMPORTING_FROM_WITH_ERRORS;
	public static String BugzillaImporter_IMPORTING_NUMBER_OF_WORK_ITEMS;
	public static String BugzillaImporter_IMPORTING_WORK_ITEM;
	public static String BugzillaImporter_IMPORTING_WORK_ITEMS;
	public static String BugzillaImporter_ITEM_EXISTS;
	public static String BugzillaImporter_MISSING_ID_ATTRIBUTE;
	public static String BugzillaImporter_NO_DEFAULT_DEV_LINE_FOUND;
	public static String BugzillaImporter_NO_BUG_WITH_ID;
	public static String BugzillaImporter_NO_BUG_WITH_PRODUCT;
	public static String BugzillaImporter_RESOLVE_UNRESOLVED_LINKS;
	public static String BugzillaImporter_WI_NOT_FOUND;
	public static String BugzillaImporter_WI_WRONG_PROJECT;
	public static String BugzillaLogStatusMonitor_MULTIPLE_IMPORT_ERRORS;
	public static String BugzillaLogStatusMonitor_SINGLE_IMPORT_ERROR;
	public static String BugzillaLogStatusMonitor_TERMINATING;
	public static String BugzillaRetrieval_UNNAMED_ATTACHMENT;
	public static String Messages_ATTACHMENT_MESSAGE;
	public static String Messages_BUG_MESSAGE;
	public static String Messages_EXCEPTION_CONTACTING_BUGZILLA;
	public static String Messages_EXCEPTION_CONTACTING_REPOSITORY;
	public static String Messages_EXCEPTION_READING_ZIP;
	public static String Messages_EXCEPTION_WRITING_ZIP;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; all access is static.
	 */
	private Messages() {}
	
	public static String getBugMessage(String id, String message) {
		// Messages_BUG_MESSAGE receives the id as {0} and the message as {1}. For example,
		// getBugMessage("42", Messages_EXCEPTION_READING_ZIP) places both into that pattern.
		return NLS.bind(Messages_BUG_MESSAGE,id,message);
	}
	public static String getAttachmentMessage(String id, String message) {
		// Same binding for the attachment pattern, with the bug id as {0}.
		return NLS.bind(Messages_ATTACHMENT_MESSAGE,id,message);
	}
	
}
