/*
 * Supplies localized message strings: when the class loads, the static initializer has Eclipse NLS
 * fill the public static String fields from the properties bundle named by BUNDLE_NAME, matching
 * property keys to field names.
 */
package com.ibm.team.enterprise.scmee.common.nls;

import org.eclipse.osgi.util.NLS;

public class SCMEEMessages {
	
	/**
	 * Base name of the properties file; NLS picks a locale-specific variant when one exists.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.scmee.common.nls.scmeemessages"; //$NON-NLS-1$
	
	public static String DownloadHandler_0;
	public static String DownloadHandler_1;
	public static String ZSharingMetadataFactory_1;
	public static String SCMEEUtils_0;
	public static String SCMEEFileStorage_0;
	public static String SCMEEFileStorage_1;
	public static String UpdateMutator_0;
	public static String UpdateMutator_1;
	public static String UpdateMutator_2;
	public static String UpdateMutator_ErrorsDownloadingFiles;
	public static String UpdateMutator_AvailableEncodings; 
	public static String UpdateMutator_UnknownEncoding; 
	public static String UpdateMutator_EncodingMismatch;
    public static String UpdateMutator_DownloadFailed;
	public static String UpdateMutator_CantModifyNonFile;
	public static String UpdateMutator_UnexpectedNewFile;
	public static String UpdateMutator_OtherShareInWay;
	public static String UpdateMutator_ModifyingDeletedFile;

	
	static {
		// Fields run in class initialization, so values are set before any field is read.
		NLS.initializeMessages(BUNDLE_NAME, SCMEEMessages.class);
		new SCMEEMessages();
	}

	/**
	 * Private so callers use only the static fields.
	 */
	private SCMEEMessages() {
	}

}
