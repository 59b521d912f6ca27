/*
 * Holds localized message patterns for the toolkit utilities. On first use of the class, the
 * static block loads the messages bundle through the Eclipse NLS helper, which fills each public
 * static String field from the bundle key of the same name. Callers then insert arguments with
 * NLS.bind.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.utilities.nls;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("all")
public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.build.extensions.toolkit.internal.utilities.nls.messages"; //$NON-NLS-1$


	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}


	private Messages()
	{
	}


	/**
	 * Each field gets its text only if a bundle key with exactly this name exists, so renaming a
	 * field means renaming its key as well.
	 */
	public static String BC_CACHE_CLEARED;
	public static String BC_CACHE_CREATED;
	public static String BC_CACHE_DELETED;
	public static String BC_INVALID_DATATYPE;

	public static String DBM_DELETE_FAILED;
	public static String DBM_DELETE_IGNORE;
	public static String DBM_HISTORY_FAILED;
	public static String DBM_HISTORY_IGNORE;

	public static String DBS_DELETED_SCAN_ORPHANS;
	public static String DBS_DELETED_SCAN_REQUESTS;
	public static String DBS_DELETED_SCAN_RESULTS;
	public static String DBS_DELETING_SCAN_ORPHANS;
	public static String DBS_DELETING_SCAN_REQUESTS;
	public static String DBS_DELETING_SCAN_RESULTS;
	public static String DBS_SCAN_ORPHANS_DELETED;
	public static String DBS_SCAN_REQUESTS_DELETED;
	public static String DBS_SCAN_RESULTS_DELETED;

}
