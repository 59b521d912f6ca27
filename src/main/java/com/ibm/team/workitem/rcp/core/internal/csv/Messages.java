/*
 * Holds translatable text as public static String fields that Eclipse NLS fills when the class is
 * first loaded. It reads the properties bundle named below and assigns each key's value to the
 * field with the same name. Callers then read the fields directly.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle that NLS loads, so it must match the package and file
	 * name of that bundle.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.core.internal.csv.messages"; //$NON-NLS-1$

	/**
	 * NLS assigns values by matching field names to bundle keys, so renaming a field here requires
	 * renaming its key too.
	 */
	public static String CSVBugRetrievalStrategy_CSV_LINE;

	public static String CSVBugRetrievalStrategy_EOF;

	public static String CSVBugRetrievalStrategy_ERROR_COL_MISMATCH;

	public static String CSVTokenizer_COMMA;

	public static String CSVTokenizer_TAB;

	public static String CSVTokenizer_SEMICOLON;

	public static String CSVTokenizer_COLON;

	public static String CSVTokenizer_CARET;

	public static String CSVTokenizer_SPACE;

	public static String CSVTokenizer_NEWLINE;

	public static String LinkResolver_INVALID_TARGET_WORK_ITEM;

	public static String LinkResolver_INVALID_TARGET_ATTRIBUTE;

	public static String LinkResolver_ERROR_ADDING_LINK_MESSAGE;

	public static String LinkResolver_RESOLVING_LINKS;

	public static String LinkResolver_DETECTING_CYCLES;

	public static String LinkResolver_CREATING_LINKS;

	public static String LinkResolver_SAVING_LINKS;

	public static String LinkGraph_COULD_NOT_DELETE_EDGE_CYCLE;

	public static String LinkGraph_COULD_NOT_DELETE_EDGES_CYCLE;

	public static String LinkGraph_DELETED_REPOSITORY_EDGE_CYCLE;

	public static String LinkGraph_REMOVED_CSV_EDGE_CYCLE;

	public static String LinkGraph_REMOVED_DUPLICATED_EDGE;

	public static String LinkGraph_REMOVED_SINGLE_VALUED_EDGE;

	public static String LinkGraph_INVALID_TARGET_WARNING;

	public static String LinkGraph_INVALID_LINK_TYPE_WARNING;

	public static String LinkGraph_SELF_LINK_WARNING;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so no instance is ever made; all access is static.
	 */
	private Messages() {
	}
}
