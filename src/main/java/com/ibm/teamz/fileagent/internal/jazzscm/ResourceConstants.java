/*
 * Shared constants for building resource paths and names, for locating metadata and source
 * folders, for choosing file encodings, and for naming file properties. Classes use them through
 * the interface fields, so changing a value changes every path or key built from it.
 */
package com.ibm.teamz.fileagent.internal.jazzscm;

import java.io.File;

@SuppressWarnings("deprecation")
public interface ResourceConstants {

	// Names of content sources
	public static final String MVS_RESOURCE_TYPE = "MVS"; //$NON-NLS-1$
	public static final String USS_RESOURCE_TYPE = "USS"; //$NON-NLS-1$
	public static final String METADATA_RESOURCE_TYPE = "METADATA"; //$NON-NLS-1$

	// Misc
	public static final String RESOURCE_SEPARATOR = "/"; //$NON-NLS-1$
	/**
	 * Kept as the same character as RESOURCE_SEPARATOR, so resource paths look the same whatever
	 * the host platform.
	 */
	public static final char RESOURCE_SEPARATOR_CHAR = '/';
	/**
	 * Taken from java.io.File, so it is the host's separator, for example "\\" on Windows and "/"
	 * elsewhere, and may differ from RESOURCE_SEPARATOR.
	 */
	public static final String FILE_SEPARATOR = File.separator;
	public static final char FILE_SEPARATOR_CHAR = File.separatorChar;
	public static final String FILE_EXTENSION_SEPARATOR = "."; //$NON-NLS-1$
	public static final String PDS_QUALIFIER_SEPARATOR = "."; //$NON-NLS-1$
	/**
	 * Used with PDS_MEMBER_SEPARATOR_END to wrap a member name after a data set name, giving a
	 * form such as A.B(MEM).
	 */
	public static final String PDS_MEMBER_SEPARATOR_BEGIN = "("; //$NON-NLS-1$
	public static final String PDS_MEMBER_SEPARATOR_END = ")"; //$NON-NLS-1$
	public static final String METADATA_FOLDER_NAME = ".antzBuild"; //$NON-NLS-1$
	public static final String SOURCE_FOLDER_NAME = "zOSsrc"; //$NON-NLS-1$
	public static final String FILE_PROJECT_DEFINITION_NAME = ".project"; //$NON-NLS-1$
	public static final String PROPERTIES_EXTENSION = ".properties"; //$NON-NLS-1$

	// zLang values and file descriptor encodings
	public static final String XML_DEFAULT_FILE_ENCODING = "UTF-8";
	/**
	 * ISO-8859-1 is the encoding java.util.Properties uses when it loads or stores through byte
	 * streams.
	 */
	public static final String PROPERTIES_DEFAULT_FILE_ENCODING = "ISO-8859-1";
	public static final String ENCODING_ENVIRONMENT_VARIABLE = "ZLANG"; //$NON-NLS-1$
	public static final String JAZZ_ENCODING_ENVIRONMENT_VARIABLE = "JAZZ_ENCODING"; //$NON-NLS-1$
	public static final String JAZZ_LANG_ENVIRONMENT_VARIABLE = "JAZZ_LANG"; //$NON-NLS-1$

	// For convenience
	public static final String SLASHSLASHQUOTED = "//'"; //$NON-NLS-1$
	public static final String QUOTE = "'"; //$NON-NLS-1$

	/**
	 * A negative value, so it cannot be mistaken for a real size, which is never below zero.
	 */
	public static final int UNKNOWN_SIZE = -1;

	// Property keys
	public static final String IS_BINARY_FILE_KEY = "isBinary"; //$NON-NLS-1$
	public static final String MVS_FILE_CODEPAGE_KEY = "mvsCodePage";
	public static final String PRIVATE_PROPERTY_FOR_DDNAME = "PrivateZOSProp_DDName";
	public static final String PRIVATE_PROPERTY_FOR_RECFM = "PrivateZOSProp_RECFM";
	public static final String PRIVATE_PROPERTY_FOR_TIMESTAMP = "PrivateZOSProp_Timestamp";
	
	// Prefix of files that should be excluded
    public static final String FILE_TO_EXCLUDE_STARTING_WITH_DOT = "."; //$NON-NLS-1$
}
