package com.ibm.team.enterprise.common.common;

/**
 * Property names used as keys. Code matches on the string values, not the field names. Renaming a
 * field is local, but changing a value changes the key that every reader and writer of these
 * properties uses.
 */
public final class DependencyDataConstants {
	
	public static final String PROPERTY_FILE_NAME = "fileName";  //$NON-NLS-1$
	public static final String PROPERTY_COMPONENT_ID = "componentId"; //$NON-NLS-1$
	public static final String PROPERTY_STREAM_ID = "streamId";  //$NON-NLS-1$
	public static final String PROPERTY_FILE_ITEM_ID = "fileItemId"; //$NON-NLS-1$
	public static final String PROPERTY_FILE_PATH = "filePath"; //$NON-NLS-1$
	public static final String PROPERTY_FILE_TYPE = "fileType"; //$NON-NLS-1$
	public static final String PROPERTY_LANGUAGE = "language"; //$NON-NLS-1$
	public static final String PROPERTY_LOGICAL_NAME = "logicalName"; //$NON-NLS-1$
	public static final String PROPERTY_DEPENDENCY = "dependency"; //$NON-NLS-1$
	public static final String PROPERTY_DEPENDENCY_FILE_TYPE = "dependencyFileType";; //$NON-NLS-1$
	public static final String PROPERTY_DEPENDENCY_LOGICAL_NAME = "dependencyLogicalName"; //$NON-NLS-1$
	public static final String PROPERTY_DEPENDENCY_REFERENCE_TYPE = "dependencyReferenceType"; //$NON-NLS-1$
	public static final String PROPERTY_DEPENDENCY_PATH = "dependencyPath";
	
	public static final String PROPERTY_IGNORE_IN_BUILD = "ignoreInBuild"; //$NON-NLS-1$

	// Controls whether to scan the stream when a stream is associated with a component.
	// Set to "true" to enable scanning.
	public static final String ALLOW_ENTERPRISE_SCANNING_FOR_STREAM = "team.enterprise.scan.stream"; //$NON-NLS-1$
	// Set on file/folder indicating the repository, stream and file item ID of the item
	public static final String ENTERPRISE_SCANNING_KEY = "team.enterprise.scan.key";
	
	// The version of the data in the user added files folder
	public static final String USER_ADDED_DATA_VERSION = "team.enterprise.user.added.data.version";
	
	// The time when the last update was made to the workspace in the format of System.currentTimeMillis
	public static final String WORKSPACE_LAST_UPDATE = "team.enterprise.workspace.last.update.timestamp";
	

	
}
