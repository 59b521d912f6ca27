/*
 * Message class whose public static String fields NLS fills from the bundle named in BUNDLE_NAME,
 * matching field name to key, when the class first initializes. That base name lies outside this
 * class's own package, so the keys must exist in that bundle.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.service.sample.internal.messages"; //$NON-NLS-1$

	public static String FilesystemSampleContribution_CREATING_CS_TASK;
	public static String FilesystemSampleContribution_CREATING_COMPONENTS_TASK;
	public static String FilesystemSampleContribution_CREATING_STREAM_TASK;
	public static String FilesystemSampleContribution_DELETING_SCRATCH_WORKSPACE_TASK;
	public static String FilesystemSampleContribution_STORING_CONTENT_ERROR;
	public static String FilesystemSampleContribution_STREAM_1_ERROR;
	public static String FilesystemSampleContribution_READING_CHANGE_SET_TASK;
	public static String FilesystemSampleContribution_CREATING_SINGLE_CS_TASK;
	public static String FilesystemSampleContribution_CREATING_SCM_ITEMS_TASK;
	public static String FilesystemSampleContribution_COULD_NOT_FIND_DESCRIPTION_ERROR;
	public static String FilesystemSampleContribution_LOADING_SIMPLE_DATA_TASK;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
