/*
 * Eclipse NLS message holder for buildable subset client text. The static initializer binds the
 * named properties bundle to this class, filling each public static String field with the message
 * whose key matches the field's name. The private constructor means the fields are only ever read
 * statically.
 */
package com.ibm.team.enterprise.internal.build.client.buildablesubset.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle, which must match its package path for initializeMessages
	 * to locate it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.build.client.buildablesubset.nls.messages"; //$NON-NLS-1$

	private Messages()
	{
	}

	/**
	 * Each field name must match a key in the bundle for NLS to assign its text.
	 */
	public static String BuildableSubsetsClient_CREATE_SUBSET_OPERATION_NAME;
	public static String BuildableSubsetsClient_DELETE_SUBSET_OPERATION_NAME;
	public static String BuildableSubsetsClient_SAVE_SUBSET_OPERATION_NAME;

	public static String BuildableSubsetsClient_ONLY_OWNER_CAN_UPDATE_PERSONAL_SUBSETS;
	public static String BuildableSubsetsClient_SUBSET_DOES_NOT_EXIST;

	public static String BuildableSubsetClient_ERROR_PARSING_SUBSET_XML;
	public static String BuildableSubsetClient_ERROR_PARSING_SUBSET_JSON;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
