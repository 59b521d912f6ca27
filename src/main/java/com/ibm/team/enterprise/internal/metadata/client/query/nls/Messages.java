package com.ibm.team.enterprise.internal.metadata.client.query.nls;

import com.ibm.team.enterprise.common.common.MessagesFile;

import org.eclipse.osgi.util.NLS;

/**
 * All the labels/messages for Metadata Query Client are defined in this class.
 *
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = MessagesFile.get(Messages.class);

	/**
	 * NLS fills each field at class load from the bundle key of the same name, so renaming a field
	 * means renaming its key.
	 */
	public static String MetadataQueryClient_saveCustomAttributeProgressLabel;
	public static String MetadataQueryClient_saveCustomAttributesProgressLabel;
	public static String MetadataQueryClient_deleteCustomAttributeProgressLabel;
	public static String MetadataQueryClient_deleteCustomAttributesProgressLabel;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
