/*
 * Immutable value that holds a filter's id, display title, filter URL and a gc-aware flag. The
 * public string constants are predefined ids for such filters, grouped under QM and CM prefixes.
 * Every field is set once in the constructor and only read afterwards.
 */
package com.ibm.team.calm.foundation.common.linking;

public class FilterDescription {
	
	public static final String ID_QM_SUCCESSFUL_TESTS = "successfulTests"; //$NON-NLS-1$
	public static final String ID_QM_FAILING_TESTS = "failingTests"; //$NON-NLS-1$
	public static final String ID_QM_NO_TESTS = "noTests"; //$NON-NLS-1$
	public static final String ID_QM_LAST_TESTRESULT_FAILING = "lastTestResultFailing"; //$NON-NLS-1$
	public static final String ID_QM_IS_CURRENT_AND_BLOCKED = "isCurrentAndBlocked"; //$NON-NLS-1$

	public static final String ID_CM_OPEN_ITEMS = "openItems"; //$NON-NLS-1$
	public static final String ID_CM_RESOLVED_ITEMS = "resolvedItems"; //$NON-NLS-1$
	public static final String ID_CM_READY_FOR_TESTING = "readyForTesting"; //$NON-NLS-1$
	
	private final String fId;
	private final String fTitle;
	private final String fFilterURL;
	private final boolean fGcAware;
	
	/**
	 * The three-argument form sets gcAware to false.
	 */
	public FilterDescription(String id, String title, String filterURL) {
		this(id, title, filterURL, false);
	}
	
	/**
	 * No argument is checked, so any field may hold null.
	 */
	public FilterDescription(String id, String title, String filterURL, boolean gcAware) {
		fId = id;
		fTitle = title;
		fFilterURL = filterURL;
		fGcAware = gcAware;
	}
	
	public String getId() {
		return fId;
	}

	public String getTitle() {
		return fTitle;
	}

	public String getFilterURL() {
		return fFilterURL;
	}
	
	public boolean isGcAware() {
		return fGcAware;
	}

}
